/*
 * Shows a pickable list of form options, split into a "Selected" section and a "Results" section,
 * each led by a header row for the sticky-header layout. setData stores the options and the
 * selected value strings, matches them in findSelectedOptions, turns them into row view models in
 * getViewModels and refreshes the list. onBindViewHolder then styles each row as either a header
 * or an option. Options and selections are matched by comparing the string form of each option's
 * value. Tapping an unselected option hands its view model to the hosting StaticTableItemActivity.
 */
package com.velmenia.mobile.views.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;
import com.daimajia.swipe.SwipeLayout;
import com.velmenia.mobile.R;
import com.velmenia.mobile.models.FormOption;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.utils.ScreenUtils;
import com.velmenia.mobile.viewmodel.OptionItemHeaderViewModel;
import com.velmenia.mobile.viewmodel.OptionItemViewModel;
import com.velmenia.mobile.views.activities.form.StaticTableItemActivity;

import java.util.ArrayList;
import java.util.List;

public class StaticListItemAdapter extends RecyclerView.Adapter<StaticListItemAdapter.BaseViewHolder> implements StickyHeaderHandler {

    /**
     * Taken from the parent in onCreateViewHolder, so it stays null until the first row is
     * created.
     */
    protected Context mContext;
    private final List<OptionItemViewModel> data = new ArrayList<>();
    private List<FormOption> selectedOptions;
    private String fieldToRender;
    private List<String> selected;
    private List<FormOption> options;

    /**
     * options and selected must be non-null. findSelectedOptions has to run before getViewModels,
     * because getViewModels reads selectedOptions to build the "Selected" section.
     */
    public void setData(List<FormOption> options, String fieldToRender, List<String> selected) {
        this.fieldToRender = fieldToRender;
        this.selected = selected;
        this.options = options;
        findSelectedOptions();
        data.clear();
        data.addAll(getViewModels(options));
        notifyDataSetChanged();
    }

    /**
     * Follows the order of selected and adds one entry per matching pair. A value repeated in
     * selected, or shared by two options, therefore yields repeated entries, and a selected value
     * with no matching option is skipped.
     */
    private void findSelectedOptions() {
        selectedOptions = new ArrayList<>();
        for (int j = 0; j < selected.size(); j++) {
            String value = selected.get(j);
            for (int i = 0; i < options.size(); i++) {
                if (options.get(i).getValue().toString().equals(value)) {
                    selectedOptions.add(options.get(i));
                }
            }
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();

        // attachToRoot is false because the RecyclerView attaches the row itself.
        final View view = LayoutInflater.from(mContext).inflate(R.layout.table_item_view, parent, false);

        // Both holder types bind the same layout and are styled the same way in onBindViewHolder.
        BaseViewHolder holder = viewType == 0 ? new MyViewHolder(view) : new MyOtherViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        return holder;
    }

    public void clear() {
        this.data.clear();
        notifyDataSetChanged();
    }

    /**
     * Example: options with values A, B, C and selected ["B"] give [header "Selected", B, header
     * "Results (2)", A, C]. Options already listed as selected are left out of the results
     * section. The results header still appears when zero options remain, but it is not added when
     * results is null or empty.
     */
    private List<OptionItemViewModel> getViewModels(List<FormOption> results) {
        List<OptionItemViewModel> viewModels = new ArrayList<>();
        List<String> s = new ArrayList<>();
        List<OptionItemViewModel> otherResults = new ArrayList<>();
        if (selectedOptions != null && selectedOptions.size() > 0) {
            viewModels.add(new OptionItemHeaderViewModel(null, Language.getInstance().translate("Selected")));
            for (FormOption f : selectedOptions) {
                viewModels.add(new OptionItemViewModel(f, true));
                s.add(f.getValue().toString());
            }
        }
        if (results != null && results.size() > 0) {
            if (results != null) {
                for (FormOption r : results) {
                    OptionItemViewModel ivm = new OptionItemViewModel(r);
                    // s holds the value strings of the selected options, collected above.
                    if (!s.contains(r.getValue().toString())) {
                        otherResults.add(ivm);
                    }
                }
            }
            String resultsCount = String.valueOf(otherResults.size());

            viewModels.add(new OptionItemHeaderViewModel(null, Language.getInstance().translate("Results") + " (" + resultsCount + ")"));
            if (otherResults.size() > 0) {
                viewModels.addAll(otherResults);
            }
        }
        return viewModels;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        final OptionItemViewModel viewModel = data.get(position);

        if (viewModel instanceof OptionItemHeaderViewModel) {

            holder.selectedIcon.setVisibility(View.GONE);
            holder.titleTextView.setText(((OptionItemHeaderViewModel) viewModel).getHeader());
            holder.itemView.setBackgroundColor(Color.parseColor("#f2f2f2"));
            holder.titleTextView.setPadding(ScreenUtils.dip2px(holder.itemView.getContext(), 16), ScreenUtils.dip2px(holder.itemView.getContext(), 8), ScreenUtils.dip2px(holder.itemView.getContext(), 16), ScreenUtils.dip2px(holder.itemView.getContext(), 8));
            holder.titleTextView.setTypeface(null, Typeface.BOLD);

            // A recycled row may still carry the pick listener from an option row, so header rows
            // and selected rows get a listener that does nothing instead.
            holder.itemView.setOnClickListener(view -> {

            });
        } else {

            // Selection is checked against the raw selected strings rather than selectedOptions,
            // and null entries are skipped.
            boolean isSelected = false;
            if (selected != null && selected.size() > 0) {
                for (String s : selected) {
                    if (s != null && s.equals(viewModel.getItem().getValue().toString())) {
                        isSelected = true;
                        break;
                    }
                }
            }
            holder.selectedIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            holder.titleTextView.setTypeface(null, Typeface.NORMAL);
            holder.titleTextView.setPadding(ScreenUtils.dip2px(holder.itemView.getContext(), 16), ScreenUtils.dip2px(holder.itemView.getContext(), 16), ScreenUtils.dip2px(holder.itemView.getContext(), 16), ScreenUtils.dip2px(holder.itemView.getContext(), 16));
            holder.titleTextView.setText(viewModel.getItem().getLabel().toString());
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            if (!isSelected) {

                // The row's context must be a StaticTableItemActivity, or the cast fails when the
                // row is tapped.
                holder.itemView.setOnClickListener(view -> {
                    ((StaticTableItemActivity) holder.itemView.getContext()).onTableItemPicked(viewModel);
                });
            } else if (isSelected) {
                holder.itemView.setOnClickListener(view -> {

                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 16, 32, 48 and so on give type 1, and every other position, including 0, gives
        // type 0.
        return (position != 0 && position % 16 == 0) ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public List<?> getAdapterData() {
        return data;
    }

    /**
     * The fields are filled by ButterKnife.bind in the constructor and must exist in
     * table_item_view.
     */
    static class BaseViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.label)
        TextView titleTextView;

        @BindView(R.id.swipe)
        SwipeLayout swipeLayout;

        @BindView(R.id.selected_icon)
        ImageView selectedIcon;

        @BindView(R.id.table_item_swipe)
        View table_item_swipe;

        @BindView(R.id.table_item_swipe_delete)
        ImageView deleteItemIcon;


        BaseViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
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
