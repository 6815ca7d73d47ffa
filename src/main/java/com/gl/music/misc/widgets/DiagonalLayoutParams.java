/*
 * Reads the DiagonalLayout style attributes into a radius, top and bottom slant flags and a
 * reversed flag; the offset is never read from attributes and only changes through setOffset.
 */
package com.gl.music.misc.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public class DiagonalLayoutParams {

    DiagonalLayoutParams(Context context, AttributeSet attributeSet) {
        TypedArray a = context.obtainStyledAttributes(attributeSet, fm.musicplayer.mp3player.R.styleable.DiagonalLayout, 0, 0);
        radius = a.getInt(0, 0);
        // position is a bit set: a value of 10 (0x2 | 0x8) slants both edges, 2 slants only the
        // top and 8 only the bottom.
        int position =  a.getInt(1, 0);
        topSlanted = (position & 0x00000002) == 0x00000002;
        bottomSlanted = (position & 0x00000008) == 0x00000008;
        reversed = a.getBoolean(2, false);
        a.recycle();
    }

    /**
     * Field initializers run before the constructor body, so the 15 here is always replaced by the
     * attribute value, or by 0 when the attribute is absent.
     */
    private float radius = 15, offset;
    private boolean topSlanted = false, bottomSlanted = false, reversed;

    public float getOffset() {
        return offset;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public boolean isNotTopSlanted() {
        return !topSlanted;
    }

    public float getRadius() {
        return radius;
    }

    public boolean isReversed() {
        return reversed;
    }

    public boolean isNotBottomSlanted() {
        return !bottomSlanted;
    }

}
