/*
 * Sets the grid's column count from the space available divided by a fixed column width, and
 * recounts it at the next layout pass after the width changes.
 */
package com.prilatia.ut.tarbiyah;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutoFitGridManager extends GridLayoutManager {
    private int columnWidth;
    private boolean columnWidthChanged = true;

    public AutoFitGridManager(Context context, int columnWidth) {
        super(context, 1);
        setColumnWidth(columnWidth);
    }

    public void setColumnWidth(int newColumnWidth) {
        // Zero, negative or unchanged widths are ignored, so they never trigger a recount.
        if (newColumnWidth > 0 && newColumnWidth != columnWidth) {
            columnWidth = newColumnWidth;
            columnWidthChanged = true;
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (columnWidthChanged && columnWidth > 0) {
            // Uses the width minus left and right padding for vertical grids, or the height minus
            // top and bottom padding for horizontal ones, with a floor of one column. For example,
            // width 1080, padding 20 and 20, and column width 300 give 1040 / 300 = 3 columns.
            setSpanCount(Math.max(1, (getOrientation() == VERTICAL ? (getWidth() - getPaddingRight()) - getPaddingLeft() : (getHeight() - getPaddingTop()) - getPaddingBottom()) / columnWidth));
            columnWidthChanged = false;
        }
        super.onLayoutChildren(recycler, state);
    }
}
