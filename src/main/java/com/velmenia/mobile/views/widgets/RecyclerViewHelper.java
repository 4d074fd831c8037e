package com.velmenia.mobile.views.widgets;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Answers which adapter position is the first one on screen of a RecyclerView. The layout manager
 * is read at each call, so the helper may be created before the list gets one.
 */
public class RecyclerViewHelper {

    private final RecyclerView recyclerView;

    private RecyclerViewHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public static RecyclerViewHelper createHelper(RecyclerView recyclerView) {
        if (recyclerView == null) {
            throw new NullPointerException("Recycler View is null");
        }
        return new RecyclerViewHelper(recyclerView);
    }

    /**
     * The adapter position of the first visible item, or RecyclerView.NO_POSITION (-1) when no item
     * is shown.
     */
    public int findFirstVisibleItemPosition() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return RecyclerView.NO_POSITION;
        }
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        // Other layout managers: the first child that is at least partly inside the list.
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            if (child != null
                    && layoutManager.getDecoratedBottom(child) > 0 && layoutManager.getDecoratedTop(child) < recyclerView.getHeight()
                    && layoutManager.getDecoratedRight(child) > 0 && layoutManager.getDecoratedLeft(child) < recyclerView.getWidth()) {
                return recyclerView.getChildAdapterPosition(child);
            }
        }
        return RecyclerView.NO_POSITION;
    }
}
