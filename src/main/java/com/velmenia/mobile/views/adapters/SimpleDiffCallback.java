package com.velmenia.mobile.views.adapters;

import androidx.recyclerview.widget.DiffUtil;

import com.velmenia.mobile.viewmodel.TableItemHeaderViewModel;
import com.velmenia.mobile.viewmodel.TableItemViewModel;

import java.util.List;

/**
 * Compares the old and new rows of a pick list. Two header rows are the same row when their titles
 * match; two item rows when their items have the same f_code. A row's content is unchanged when, in
 * addition, its selected flag is.
 */
public class SimpleDiffCallback extends DiffUtil.Callback {

    private final List<TableItemViewModel> oldList;
    private final List<TableItemViewModel> newList;

    public SimpleDiffCallback(List<TableItemViewModel> oldList, List<TableItemViewModel> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        TableItemViewModel oldRow = oldList.get(oldItemPosition);
        TableItemViewModel newRow = newList.get(newItemPosition);
        boolean oldIsHeader = oldRow instanceof TableItemHeaderViewModel;
        if (oldIsHeader != newRow instanceof TableItemHeaderViewModel) {
            return false;
        }
        if (oldIsHeader) {
            return equal(((TableItemHeaderViewModel) oldRow).getHeader(), ((TableItemHeaderViewModel) newRow).getHeader());
        }
        if (oldRow.getItem() == null || newRow.getItem() == null) {
            return oldRow.getItem() == newRow.getItem();
        }
        return equal(oldRow.getItem().getF_code(), newRow.getItem().getF_code());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return areItemsTheSame(oldItemPosition, newItemPosition)
                && oldList.get(oldItemPosition).isAdded() == newList.get(newItemPosition).isAdded();
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
