package com.velmenia.mobile.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velmenia.mobile.models.Tile;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds 30 px on the left, right and bottom of every tile, and at the top of tiles in the first
 * row.
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {

    private List<Tile> tiles;
    private static final int SPACE = 30;
    private List<Integer> topPositions = new ArrayList<>();
    private int firstRowWidth = 0;

    public GridDividerItemDecoration(List<Tile> tiles) {
        this.tiles = tiles;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = SPACE;
        outRect.right = SPACE;
        outRect.bottom = SPACE;

        int pos = parent.getChildAdapterPosition(view);
        if (pos == RecyclerView.NO_POSITION) {
            return;
        }
        // firstRowWidth is the span sum of tiles 0 through pos, recomputed on every call.
        // topPositions keeps earlier matches spaced on later passes.
        firstRowWidth = 0;
        for (int i = 0; i <= pos && i < 4; i++) {
            firstRowWidth += this.tiles.get(i).getSpan();
        }

        // items of the first row (and those seen there before) also get top spacing
        if (topPositions.indexOf(Integer.valueOf(pos)) != -1 || (pos < 4 && firstRowWidth <= 4)) {
            topPositions.add(Integer.valueOf(pos));
            outRect.top = SPACE;
        }
    }
}
