/*
 * Holds one swatch type plus the views and color selectors to paint from it; reset clears and
 * nulls both lists, turns animation off and sets the duration to 300.
 */
package com.zalbevia;

import android.view.View;
import android.widget.TextView;

import androidx.core.util.Pair;

import java.util.ArrayList;

public class PaletteTarget {

    protected int swatchType;
    protected boolean animate;
    protected int transitionDuration;
    protected ArrayList<Pair<View, Integer>> backgroundViews;
    protected ArrayList<Pair<TextView, Integer>> textViews;

    public void reset() {
        backgroundViews.clear();
        textViews.clear();
        backgroundViews = null;
        textViews = null;
        animate = false;
        transitionDuration = 300;
    }
}
