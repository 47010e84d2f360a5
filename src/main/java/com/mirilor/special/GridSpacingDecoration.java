/*
 * Gives each grid cell offsets so that RecyclerView leaves equal gaps. Only the first row gets a
 * top gap, while every cell gets a bottom one, so each row gap appears once.
 */
package com.mirilor.special;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Equal gaps between the cells of a grid with spanCount columns and around its outside. spacing
 * is in dp.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacing;

    public GridSpacingDecoration(Context context, int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        // Converted from dp to pixels once; at density 3, 10 dp becomes 30 px.
        this.spacing = Math.round(spacing * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // With 3 columns and 30 px, column 0 gets 30 left and 10 right, column 1 gets 20 and 20,
        // and column 2 gets 10 and 30, so every cell gives up 40 px and each inner gap is 30.
        int column = position % spanCount;
        // Each column gets the same share of the gaps, so all cells keep the same width.
        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + 1) * spacing / spanCount;
        if (position < spanCount) {
            outRect.top = spacing;
        }
        outRect.bottom = spacing;
    }
}
