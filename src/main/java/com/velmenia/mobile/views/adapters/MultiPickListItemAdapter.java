/*
 * Shows table items for a multi-pick screen as one flat list of header and item rows. It starts
 * with an optional "Selected" header and the selected items, then a "Results (n)" header with the
 * remaining items sorted by the rendered field. setData stores the field name and the selection
 * before building view models, because both are read while building and while binding. Unselected
 * rows report taps to the hosting MultiPickTableItemActivity through onTableItemPicked. Selected
 * rows instead get a right-edge swipe whose delete icon calls onTableItemDeleted. The same list is
 * handed to the sticky-header library through getAdapterData.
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

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;
import com.daimajia.swipe.SwipeLayout;
import com.velmenia.mobile.R;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.models.realm.TableItem;
import com.velmenia.mobile.utils.ScreenUtils;
import com.velmenia.mobile.viewmodel.TableItemHeaderViewModel;
import com.velmenia.mobile.viewmodel.TableItemViewModel;
import com.velmenia.mobile.views.activities.form.MultiPickTableItemActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MultiPickListItemAdapter extends RecyclerView.Adapter<MultiPickListItemAdapter.BaseViewHolder> implements StickyHeaderHandler
{
    /**
     * Remembers the row most recently swiped past the threshold, so that starting a swipe on
     * another row closes it and at most one stays open.
     */
    protected SwipeLayout lastOpenedSwipeLayout;

    protected Context mContext;

    /**
     * Final and changed in place, so the list returned by getAdapterData stays the live adapter
     * data.
     */
    private final List<TableItemViewModel> data = new ArrayList<>();
    private String fieldToRender;
    private List<TableItem> selected;

    public void setData(List<TableItem> data, String fieldToRender, List<TableItem> selected)
    {
        this.fieldToRender = fieldToRender;
        this.selected = selected;

        // getViewModels runs twice, once for the diff and once for the stored list, so the diff
        // compares equal but separate model objects.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new SimpleDiffCallback(this.data, getViewModels(data)));
        this.data.clear();

        this.data.addAll(getViewModels(data));
        diffResult.dispatchUpdatesTo(this);
        // After the diff is dispatched, every row is rebound anyway.
        notifyDataSetChanged();
    }

    private List<TableItemViewModel> getViewModels(List<TableItem> items)
    {


        List<TableItemViewModel> models = new ArrayList<>();
        final List<String> selectedKeys = new ArrayList<>();

        List<TableItemViewModel> objectListToShow = new ArrayList<>();

        // The selected keys collected here remove those items from the results. For example, items
        // A, B, C with B selected give: Selected header, B, Results (2), then A and C.
        if (selected != null && selected.size() > 0)
        {
            models.add(new TableItemHeaderViewModel(null, Language.getInstance().translate("Selected")));
            for (TableItem itemItem : selected)
            {
                TableItemViewModel model = new TableItemViewModel(itemItem, true);
                models.add(model);
                selectedKeys.add(itemItem.getF_code());
            }
        }

        // When items is null or empty, no Results header is added at all. When every item is
        // already selected, the header reads "(0)".
        if (items != null && items.size() > 0)
        {
            if (items != null)
            {
                for (TableItem item : items)
                {
                    TableItemViewModel model = new TableItemViewModel(item);
                    if (!selectedKeys.contains(item.getF_code()))
                    {
                        objectListToShow.add(model);
                    }
                }

                // Sort ascending
                Collections.sort(objectListToShow, new Comparator<TableItemViewModel>()
                {
                    @Override
                    public int compare(TableItemViewModel lhs, TableItemViewModel rhs)
                    {
                        // Values are trimmed and compared ignoring case, so " beta" sorts after
                        // "Alpha". getItemForField must not return null here.
                        return lhs.getItemForField(fieldToRender).trim().compareToIgnoreCase(rhs.getItemForField(fieldToRender).trim());
                    }
                });
            }

            // Add header Results (no. of items)
            String itemCount = String.valueOf(objectListToShow.size());
            models.add(new TableItemHeaderViewModel(null,
                    Language.getInstance().translate("Results") + " (" + itemCount + ")"));

            // Add Results to view
            if (objectListToShow.size() > 0)
            {
                models.addAll(objectListToShow);
            }
        }

        return models;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        mContext = parent.getContext();
        // Both view types inflate the same layout and differ only in holder class.
        final View view = LayoutInflater.from(mContext).inflate(R.layout.table_item_view, parent, false);
        BaseViewHolder holder;
        if (viewType == 0)
        {
            holder = new MyViewHolder(view);
        } else
        {
            holder = new MyOtherViewHolder(view);
        }

        final BaseViewHolder finalHolder = holder;
        // This empty listener is a placeholder that onBindViewHolder always replaces.
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });
        return finalHolder;
    }

    static class BaseViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.swipe)
        SwipeLayout swipeLayout;

        @BindView(R.id.label)
        TextView titleTextView;

        @BindView(R.id.selected_icon)
        ImageView selectedIcon;

        @BindView(R.id.table_item_swipe)
        View table_item_swipe;

        @BindView(R.id.table_item_swipe_delete)
        ImageView deleteItemIcon;

        /**
         * Holds the listener last added to this row's SwipeLayout, so a rebind can remove it
         * before adding a new one.
         */
        SwipeLayout.SwipeListener swipeListener;

        BaseViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    private static final class MyViewHolder extends BaseViewHolder
    {
        MyViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    private static final class MyOtherViewHolder extends BaseViewHolder
    {
        MyOtherViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    public void clear()
    {
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, final int position)
    {
        // The local variable has the same name as the class, so an expression such as
        // TableItemViewModel.getItem() resolves to this variable, not to the type.
        final TableItemViewModel TableItemViewModel = data.get(position);
        // A recycled holder may still be open or swipe-enabled from an earlier row, so it is reset
        // here, and only selected rows turn swiping back on.
        holder.swipeLayout.close(false);
        holder.swipeLayout.setSwipeEnabled(false);

        if (TableItemViewModel instanceof TableItemHeaderViewModel)
        {
            holder.selectedIcon.setVisibility(View.GONE);
            holder.titleTextView.setText(((TableItemHeaderViewModel) TableItemViewModel).getHeader());
            holder.itemView.setBackgroundColor(Color.parseColor("#f2f2f2"));
            holder.titleTextView.setPadding(ScreenUtils.dip2px(holder.itemView.getContext(), 16), ScreenUtils.dip2px(holder.itemView.getContext(), 8),
                    ScreenUtils.dip2px(holder.itemView.getContext(), 16), ScreenUtils.dip2px(holder.itemView.getContext(), 8));
            holder.titleTextView.setTypeface(null, Typeface.BOLD);
            // Replaces any pick listener left on a recycled item row, so tapping a header does
            // nothing.
            holder.itemView.setOnClickListener(v -> {
            });
        } else
        {
            boolean isInSelected = false;

            // Membership is decided by f_code against each non-null selected item, not by object
            // identity.
            if (selected != null && selected.size() > 0)
            {
                for (TableItem item : selected)
                {
                    if (item != null && item.getF_code().equals(TableItemViewModel.getItem().getF_code()))
                    {
                        isInSelected = true;
                        break;
                    }
                }
            }

            holder.selectedIcon.setVisibility(isInSelected ? View.VISIBLE : View.GONE);
            holder.titleTextView.setTypeface(null, Typeface.NORMAL);

            holder.titleTextView.setPadding(ScreenUtils.dip2px(holder.itemView.getContext(), 16), ScreenUtils.dip2px(holder.itemView.getContext(), 16),
                    ScreenUtils.dip2px(holder.itemView.getContext(), 16), ScreenUtils.dip2px(holder.itemView.getContext(), 16));
            holder.titleTextView.setText(TableItemViewModel.getItemForField(fieldToRender).trim());
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            if (!isInSelected)
            {
                holder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        ((MultiPickTableItemActivity) holder.itemView.getContext()).onTableItemPicked(TableItemViewModel);
                    }
                });
            } else if (isInSelected)
            {
                // Selected rows ignore taps and can be removed only through the swipe-out delete
                // icon.
                holder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                    }
                });
                setupSwipeListening(holder, position);
            }
        }
    }

    private void setupSwipeListening(final BaseViewHolder holder, final int position)
    {
        final SwipeLayout.SwipeListener swipeListener;
        holder.table_item_swipe.setVisibility(View.VISIBLE);
        // Enables dragging the view tagged "RIGHT" out from the right edge. Tapping an open row
        // closes it.
        holder.swipeLayout.setSwipeEnabled(true);

        holder.swipeLayout.close();

        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        holder.swipeLayout.setClickToClose(true);
        holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.swipeLayout.findViewWithTag("RIGHT"));
        swipeListener = new SwipeLayout.SwipeListener()
        {
            boolean open = false;

            @Override
            public void onStartOpen(SwipeLayout layout)
            {

            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset)
            {
                // The converted offset must exceed 15 while the row is not yet open. Only then
                // does it close another open row, record this one, and make the row unclickable
                // during the drag.
                if (Math.abs(ScreenUtils.dip2px(holder.itemView.getContext(), leftOffset)) > 15 && !open)
                {
                    if (lastOpenedSwipeLayout != null && !lastOpenedSwipeLayout.equals(holder.swipeLayout))
                    {
                        lastOpenedSwipeLayout.close(true);
                    }
                    lastOpenedSwipeLayout = holder.swipeLayout;
                    holder.itemView.setClickable(false);
                } else
                {
                    holder.itemView.setClickable(true);
                }
            }

            @Override
            public void onStartClose(SwipeLayout layout)
            {

            }

            @Override
            public void onClose(SwipeLayout layout)
            {
                open = false;
            }

            @Override
            public void onOpen(SwipeLayout layout)
            {
                open = true;
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel)
            {
                // Clickability is restored when the finger lifts, whatever the offset reached.
                holder.itemView.setClickable(true);
            }
        };
        // Without this removal, each rebind of a recycled holder would add another listener to the
        // same SwipeLayout.
        if (holder.swipeListener != null)
            holder.swipeLayout.removeSwipeListener(holder.swipeListener);
        holder.swipeListener = swipeListener;
        holder.swipeLayout.addSwipeListener(swipeListener);

        // Delete reports the data entry at the holder's current adapter position when tapped.

        holder.deleteItemIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                int currentPosition = holder.getAdapterPosition();
                // The check skips taps while the row is detached or pending layout, which is when
                // the position is NO_POSITION, and positions past the end of the current data.
                if (currentPosition != RecyclerView.NO_POSITION && currentPosition < data.size())
                {
                    ((MultiPickTableItemActivity) holder.itemView.getContext()).onTableItemDeleted(data.get(currentPosition));
                }
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return data.size();
    }

    @Override
    public int getItemViewType(final int position)
    {
        // Position 0 and every position that is not a multiple of 16 give type 0. For example, 15
        // gives 0 while 16 and 32 give 1.
        return position == 0 || (position % 16) != 0 ? 0 : 1;
    }

    @Override
    public List<?> getAdapterData()
    {
        return data;
    }

}
