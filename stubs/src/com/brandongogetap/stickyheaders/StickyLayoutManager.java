/*
 * Stand-in for the sticky-headers library (not served by the registry): a vertical
 * LinearLayoutManager that works out which section header (an item of the handler's data
 * implementing StickyHeader) the rows at the top of the list belong to, and tells the
 * StickyHeaderListener when that header changes, giving it a view of the header bound by the
 * list's own adapter. The header copy is handed to the listener (and elevated when asked) but not
 * drawn over the list: the rows themselves, headers included, are laid out as usual.
 */
package com.brandongogetap.stickyheaders;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brandongogetap.stickyheaders.exposed.StickyHeader;
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;
import com.brandongogetap.stickyheaders.exposed.StickyHeaderListener;

import java.util.List;

public class StickyLayoutManager extends LinearLayoutManager {

    private final StickyHeaderHandler headerHandler;
    private StickyHeaderListener listener;
    private boolean elevateHeaders = true;
    private RecyclerView recyclerView;
    private int stickyPosition = RecyclerView.NO_POSITION;
    private View stickyView;

    public StickyLayoutManager(Context context, StickyHeaderHandler headerHandler) {
        this(context, VERTICAL, false, headerHandler);
    }

    public StickyLayoutManager(Context context, int orientation, boolean reverseLayout, StickyHeaderHandler headerHandler) {
        super(context, orientation, reverseLayout);
        this.headerHandler = headerHandler;
    }

    /** Whether the sticking header is lifted above the rows (a shadow); on by default. */
    public void elevateHeaders(boolean elevateHeaders) {
        this.elevateHeaders = elevateHeaders;
        if (stickyView != null) applyElevation(stickyView);
    }

    public void setStickyHeaderListener(StickyHeaderListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        updateSticky(RecyclerView.NO_POSITION);
        recyclerView = null;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        updateSticky(findHeaderPosition());
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        if (scrolled != 0) updateSticky(findHeaderPosition());
        return scrolled;
    }

    /** The last header at or above the first row on screen, or NO_POSITION. */
    private int findHeaderPosition() {
        List<?> data = headerHandler == null ? null : headerHandler.getAdapterData();
        int first = findFirstVisibleItemPosition();
        if (data == null || first == RecyclerView.NO_POSITION) return RecyclerView.NO_POSITION;
        for (int i = Math.min(first, data.size() - 1); i >= 0; i--) {
            if (data.get(i) instanceof StickyHeader) return i;
        }
        return RecyclerView.NO_POSITION;
    }

    private void updateSticky(int position) {
        if (position == stickyPosition) return;
        if (stickyPosition != RecyclerView.NO_POSITION && listener != null) {
            listener.headerDetached(stickyView, stickyPosition);
        }
        stickyPosition = position;
        stickyView = position == RecyclerView.NO_POSITION ? null : bindHeader(position);
        if (stickyPosition != RecyclerView.NO_POSITION && listener != null) {
            listener.headerAttached(stickyView, stickyPosition);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private View bindHeader(int position) {
        if (recyclerView == null || recyclerView.getAdapter() == null
                || position >= recyclerView.getAdapter().getItemCount()) return null;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        applyElevation(holder.itemView);
        return holder.itemView;
    }

    private void applyElevation(View view) {
        float density = view.getResources().getDisplayMetrics().density;
        view.setElevation(elevateHeaders ? 5 * density : 0);
    }
}
