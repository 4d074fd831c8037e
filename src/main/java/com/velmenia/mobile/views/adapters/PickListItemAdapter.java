/*
 * Backs a sticky-header list for picking one TableItem, with setData as the only way to fill it.
 * Each call rebuilds the view models: a "Selected" header and the current selection when there is
 * one, then a "Results (n)" header and one row per item. Header rows are drawn bold on grey and
 * ignore clicks. Item rows show the configured field, show the check icon when their f_code
 * matches the selection, and on click hand their model to the hosting PickTableItemActivity.
 */
package com.velmenia.mobile.views.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;
import com.velmenia.mobile.R;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.models.realm.TableItem;
import com.velmenia.mobile.utils.ScreenUtils;
import com.velmenia.mobile.viewmodel.TableItemHeaderViewModel;
import com.velmenia.mobile.viewmodel.TableItemViewModel;
import com.velmenia.mobile.views.activities.form.PickTableItemActivity;

import java.util.ArrayList;
import java.util.List;

public class PickListItemAdapter extends RecyclerView.Adapter<PickListItemAdapter.BaseViewHolder> implements StickyHeaderHandler {

    /**
     * The list is final and mutated in place, so getAdapterData always returns the live list the
     * rows are bound from.
     */
    private final List<TableItemViewModel> data = new ArrayList<>();
    private String fieldToRender;
    private TableItem selected;

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder;
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_item_view, parent, false);
        // Both view types inflate the same layout and bind identically; only the holder class
        // differs.
        if (viewType == 0) {
            baseViewHolder = new MyViewHolder(view);
        } else {
            baseViewHolder = new MyOtherViewHolder(view);
        }

        // This empty listener is always replaced when the row is bound.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return baseViewHolder;
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        TableItemViewModel item = data.get(position);
        // Header rows are recognised by their model class rather than by view type, so styling
        // follows the data.
        if (item instanceof TableItemHeaderViewModel) {
            ((BaseViewHolder) holder).selectedIcon.setVisibility(View.GONE);
            holder.titleTextView.setText(((TableItemHeaderViewModel) item).getHeader());
            holder.itemView.setBackgroundColor(Color.parseColor("#f2f2f2"));
            holder.titleTextView.setPadding(
                    ScreenUtils.dip2px(holder.itemView.getContext(), 16),
                    ScreenUtils.dip2px(holder.itemView.getContext(), 8),
                    ScreenUtils.dip2px(holder.itemView.getContext(), 16),
                    ScreenUtils.dip2px(holder.itemView.getContext(), 8)
            );
            holder.titleTextView.setTypeface(null, Typeface.BOLD);
            holder.itemView.setOnClickListener(view -> {

            });
        } else {
            ((BaseViewHolder) holder).selectedIcon.setVisibility(selected != null && selected.getF_code().equals(item.getItem().getF_code()) ? View.VISIBLE : View.GONE);
            holder.titleTextView.setTypeface(null, Typeface.NORMAL);
            holder.titleTextView.setPadding(
                    ScreenUtils.dip2px(holder.itemView.getContext(), 16),
                    ScreenUtils.dip2px(holder.itemView.getContext(), 16),
                    ScreenUtils.dip2px(holder.itemView.getContext(), 16),
                    ScreenUtils.dip2px(holder.itemView.getContext(), 16)
            );
            // The text comes from the model's value for fieldToRender, trimmed of surrounding
            // whitespace.
            holder.titleTextView.setText(item.getItemForField(fieldToRender).trim());
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            // The model at the bound position is passed on; the hosting context must be a
            // PickTableItemActivity or the cast throws.
            holder.itemView.setOnClickListener(view -> {
                ((PickTableItemActivity) holder.itemView.getContext()).onTableItemPicked(data.get(position));
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only positive multiples of 16 give type 1: position 0 → 0, 15 → 0, 16 → 1, 17 → 0, 32 →
        // 1.
        if (position == 0 || (position != 0 && position % 16 != 0)) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public List<?> getAdapterData() {
        return data;
    }

    /**
     * A null or empty list adds no Results header. For example, a selection plus 3 items gives 6
     * models: "Selected", the selection, "Results (3)" and the 3 items.
     */
    private List<TableItemViewModel> getViewModels(List<TableItem> list) {
        List<TableItemViewModel> result = new ArrayList<>();
        if(selected!=null){
            result.add(new TableItemHeaderViewModel(null, Language.getInstance().translate("Selected")));
            result.add(new TableItemViewModel(selected));
        }
        if (list != null && list.size()>0) {
            String size = list != null ? String.valueOf(list.size()) : "0";
            result.add(new TableItemHeaderViewModel(null, Language.getInstance().translate("Results")+" ("+size+")"));
            if(list != null) {
                for (TableItem tableItem : list) {
                    result.add(new TableItemViewModel(tableItem));
                }
            }
        }
        return result;
    }

    public void setData(List<TableItem> list, String fieldToRender, TableItem selected) {
        this.fieldToRender = fieldToRender;
        this.selected = selected;
        // The diff compares the old data with a freshly built list. A second list built from the
        // same inputs becomes the new contents. After the diff is dispatched, notifyDataSetChanged
        // rebinds every row, which also refreshes the check icon on rows the diff left unchanged.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new SimpleDiffCallback(data, getViewModels(list)));
        data.clear();
        data.addAll(getViewModels(list));
        diffResult.dispatchUpdatesTo(this);
        notifyDataSetChanged();
    }

    /**
     * Looks up the label and check icon once per holder, so binding does not search the row again.
     */
    static class BaseViewHolder extends RecyclerView.ViewHolder {
        TextView titleTextView;
        ImageView selectedIcon;

        BaseViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.label);
            selectedIcon = itemView.findViewById(R.id.selected_icon);
        }
    }

    private static final class MyViewHolder extends BaseViewHolder {
        MyViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static final class MyOtherViewHolder extends BaseViewHolder {
        MyOtherViewHolder(View itemView) {
            super(itemView);
        }
    }

}
