/*
 * Adds an end gap after the last item of a RecyclerView, converting the dp given at construction
 * into pixels once.
 */
package com.gl.music.misc.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves room of the given dp after the last row, below it or, when horizontal, to its right.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final boolean horizontal;

    public SpacingItemDecoration(Context context, int spacingDp, boolean horizontal) {
        // For example, 16 dp on a screen of density 2.75 gives 44 pixels.
        this.spacing = Math.round(spacingDp * context.getResources().getDisplayMetrics().density);
        this.horizontal = horizontal;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the row at the adapter's last position gets an offset; this method leaves other
        // rows' offsets unchanged.
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            if (horizontal) {
                outRect.right = spacing;
            } else {
                outRect.bottom = spacing;
            }
        }
    }
}
