/*
 * Shared palette logic for image loads. generatePalette takes a bitmap and either reuses a palette
 * from a static cache of 40 entries by key or builds a new one asynchronously. applyPalette hands
 * the palette to the registered listeners and colors the views of each PaletteTarget from its
 * chosen swatch. The cache is shared by all loaders, so loaders with the same key get the same
 * palette. Coloring a target resets it and clears the listener list, so later palettes skip that
 * target and reach none of the earlier listeners.
 */
package com.zalbevia;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.collection.LruCache;
import androidx.core.util.Pair;

import com.gl.music.misc.utils.AppLog;

import java.util.ArrayList;
import java.util.LinkedList;

public abstract class PaletteLoader {

    public interface PaletteListener {
        public void onPaletteReady(androidx.palette.graphics.Palette palette);
    }

    public interface PaletteCustomizer {
        public androidx.palette.graphics.Palette.Builder customize(androidx.palette.graphics.Palette.Builder builder);
    }

    private boolean cacheDisabled;
    /**
     * Static and keyed by the subclass-set key, capped at 40 palettes; LruCache drops the least
     * recently used entry first.
     */
    private static final LruCache<String, androidx.palette.graphics.Palette> cache =
            new LruCache<String, androidx.palette.graphics.Palette>(40);
    protected String key;

    protected LinkedList<PaletteTarget> targetGroups = new LinkedList<>();
    protected ArrayList<PaletteListener> listeners = new ArrayList<>();

    private PaletteCustomizer customizer;

    /**
     * what selects the color: 0 gives the swatch RGB, 1 the title text color, 2 the body text
     * color; any other value or a null swatch returns 0, fully transparent black.
     */
    protected static int getSwatchColor(androidx.palette.graphics.Palette.Swatch swatch, int what) {
        int color = 0;
        if(swatch != null) {
            switch(what) {
                case 0:
                    color = swatch.getRgb();
                    break;
                case 1:
                    color = swatch.getTitleTextColor();
                    break;
                case 2:
                    color = swatch.getBodyTextColor();
                    break;
            }
        } else {
            AppLog.logDebug("BitmapPalette", "error while generating Palette, null palette returned");
        }
        return color;
    }

    protected PaletteLoader addListener(PaletteListener listener) {
        if(listener != null) {
            listeners.add(listener);
        }
        return this;
    }

    protected void applyPalette(final androidx.palette.graphics.Palette palette, boolean fromCache) {

        // Listeners are called first, even with a null palette, before any target is looked at.
        for(PaletteListener listener : listeners) {
            listener.onPaletteReady(palette);
        }

        if(palette == null) {
            return;
        }

        for (PaletteTarget target : targetGroups) {

            final androidx.palette.graphics.Palette.Swatch swatch;

            // swatchType values 0 through 5 map to vibrant, dark vibrant, light vibrant, muted,
            // dark muted and light muted; any other value yields no swatch.
            switch(target.swatchType) {
                case 0:
                    swatch = palette.getVibrantSwatch();
                    break;
                case 1:
                    swatch = palette.getDarkVibrantSwatch();
                    break;
                case 2:
                    swatch = palette.getLightVibrantSwatch();
                    break;
                case 3:
                    swatch = palette.getMutedSwatch();
                    break;
                case 4:
                    swatch = palette.getDarkMutedSwatch();
                    break;
                case 5:
                    swatch = palette.getLightMutedSwatch();
                    break;
                default:
                    swatch = null;
                    break;
            }

            // A target without its swatch type, or one already applied and reset, is skipped, and
            // the targets after it are still colored.
            if(swatch == null || target.backgroundViews == null) {
                /* No swatch of this type: skip this target */
                continue;
            }

            /* Apply background colors */
            for(Pair<View, Integer> p : target.backgroundViews) {
                int color = getSwatchColor(swatch, p.second);
                // Only freshly generated palettes animate; a cached palette sets colors at once,
                // and text colors are never animated.
                if(!fromCache && target.animate) {
                    transitionBackground(target, p, color);
                } else {
                    p.first.setBackgroundColor(color);
                }
            }

            /* Apply text colors */
            for(Pair<TextView, Integer> p : target.textViews) {
                int color = getSwatchColor(swatch, p.second);
                p.first.setTextColor(color);
            }

            // After reset the target's view lists are null, so a later palette skips this target.
            target.reset();

            // From here the listener list is empty, so the listeners notified above are not
            // notified again by a later palette.
            listeners.clear();
        }
    }

    private void transitionBackground(PaletteTarget target, Pair<View, Integer> p, int color) {
        Drawable from = p.first.getBackground();
        // A view with no background fades from its solid color instead, so the TransitionDrawable
        // always gets two layers.
        if(from == null) {
            from = new ColorDrawable(p.first.getSolidColor());
        }

        /* Give it a transition */
        Drawable to = new ColorDrawable(color);
        TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{from, to});
        // setBackground exists from API 16; older versions fall back to the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            p.first.setBackground(transitionDrawable);
        } else {
            p.first.setBackgroundDrawable(transitionDrawable);
        }
        transitionDrawable.startTransition(target.transitionDuration);
    }

    protected void generatePalette(Bitmap bitmap) {
        // A cache hit is applied at once on the calling thread with fromCache true; the cache is
        // bypassed when disabled or when no key is set.
        if(!cacheDisabled && key != null) {
            androidx.palette.graphics.Palette cachedPalette = cache.get(key);
            if(cachedPalette != null) {
                applyPalette(cachedPalette, true);
                return;
            }
        }

        androidx.palette.graphics.Palette.Builder builder = new androidx.palette.graphics.Palette.Builder(bitmap);

        if(customizer != null) {
            // The customizer may return a different builder, which then replaces the original.
            builder = customizer.customize(builder);
        }

        // Generation runs asynchronously and reports back later; a null palette is neither cached
        // nor applied, so listeners are not called in that case.
        builder.generate(new androidx.palette.graphics.Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(androidx.palette.graphics.Palette palette) {
                if(!cacheDisabled && key != null && palette != null) {
                    cache.put(key, palette);
                }
                if(palette != null) {
                    applyPalette(palette, false);
                }
            }
        });
    }

}
