/*
 * Gives every RecyclerView item the same inset on all four sides, so with spacing 8 two
 * neighbouring items end up 16 apart.
 */
package com.gl.music.misc.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration2 extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpacingItemDecoration2(int spacing) {
        this.spacing = spacing;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // set replaces whatever the superclass put in outRect.
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
