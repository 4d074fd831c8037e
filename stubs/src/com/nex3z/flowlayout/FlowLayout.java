/*
 * Stand-in for the FlowLayout library (not served by the registry): a ViewGroup that lays its
 * children left to right and wraps them onto a new row when the next one does not fit. The app
 * sets the spacing from code (setChildSpacing, setRowSpacing); layouts may also give
 * app:flChildSpacing / app:flRowSpacing (declared in res/values/libs.xml). Children's margins are
 * honoured.
 */
package com.nex3z.flowlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.velmenia.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {

    private int childSpacing;
    private float rowSpacing;

    /** Child count of each row and each row's height, from the last measure pass. */
    private final List<Integer> rowCounts = new ArrayList<>();
    private final List<Integer> rowHeights = new ArrayList<>();

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NexFlowLayout, defStyleAttr, 0);
            try {
                childSpacing = a.getDimensionPixelSize(R.styleable.NexFlowLayout_flChildSpacing, 0);
                rowSpacing = a.getDimension(R.styleable.NexFlowLayout_flRowSpacing, 0f);
            } finally {
                a.recycle();
            }
        }
    }

    public int getChildSpacing() {
        return childSpacing;
    }

    /** Horizontal space in pixels between two children of one row. */
    public void setChildSpacing(int childSpacing) {
        // The value is used as a plain pixel count. The library's SPACING_AUTO, which spreads a
        // row's children across its width, gets no special handling here.
        this.childSpacing = childSpacing;
        requestLayout();
    }

    public float getRowSpacing() {
        return rowSpacing;
    }

    /** Vertical space in pixels between two rows. */
    public void setRowSpacing(float rowSpacing) {
        this.rowSpacing = rowSpacing;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Children always wrap and every row is kept. There is nothing like the library's
        // flFlow=false single-row mode or its flMaxRows limit.
        int available = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();

        rowCounts.clear();
        rowHeights.clear();
        int rowWidth = 0, rowHeight = 0, rowCount = 0, widest = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // The app also sets plain ViewGroup.LayoutParams on children (tiles): no margins then.
            if (child.getLayoutParams() instanceof MarginLayoutParams) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            } else {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
            MarginLayoutParams lp = margins(child);
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            int needed = rowCount == 0 ? w : rowWidth + childSpacing + w;
            if (rowCount > 0 && needed > available) {
                rowCounts.add(rowCount);
                rowHeights.add(rowHeight);
                widest = Math.max(widest, rowWidth);
                rowWidth = w;
                rowHeight = h;
                rowCount = 1;
            } else {
                rowWidth = needed;
                rowHeight = Math.max(rowHeight, h);
                rowCount++;
            }
        }
        if (rowCount > 0) {
            rowCounts.add(rowCount);
            rowHeights.add(rowHeight);
            widest = Math.max(widest, rowWidth);
        }

        int contentHeight = 0;
        for (int i = 0; i < rowHeights.size(); i++) {
            contentHeight += rowHeights.get(i);
            if (i > 0) contentHeight += (int) rowSpacing;
        }

        int width = widest + getPaddingLeft() + getPaddingRight();
        int height = contentHeight + getPaddingTop() + getPaddingBottom();
        width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : widthMode == MeasureSpec.AT_MOST ? Math.min(width, widthSize) : width;
        height = heightMode == MeasureSpec.EXACTLY ? heightSize
                : heightMode == MeasureSpec.AT_MOST ? Math.min(height, heightSize) : height;
        setMeasuredDimension(Math.max(width, getSuggestedMinimumWidth()),
                Math.max(height, getSuggestedMinimumHeight()));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows are always filled left to right from the left padding. The library's flRtl option,
        // which mirrors the rows, is not supported.
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int row = 0, inRow = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            if (row < rowCounts.size() && inRow == rowCounts.get(row)) {
                y += rowHeights.get(row) + (int) rowSpacing;
                x = getPaddingLeft();
                row++;
                inRow = 0;
            }
            MarginLayoutParams lp = margins(child);
            int left = x + lp.leftMargin;
            int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += lp.leftMargin + child.getMeasuredWidth() + lp.rightMargin + childSpacing;
            inRow++;
        }
    }

    private static MarginLayoutParams margins(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        return p instanceof MarginLayoutParams ? (MarginLayoutParams) p : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
}
