/*
 * A list layout that does not scroll until setCanScroll(true) is called, since the flag starts
 * false.
 */
package com.gl.music.misc.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager that scrolls only after setCanScroll(true).
 */
public class CustomLayoutManager extends LinearLayoutManager {

    private boolean canScroll;

    public CustomLayoutManager(Context context) {
        super(context);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean canScrollVertically() {
        // Both the flag and the orientation must allow it, so enabling the flag never makes a
        // vertical list scroll sideways.
        return canScroll && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return canScroll && super.canScrollHorizontally();
    }
}
