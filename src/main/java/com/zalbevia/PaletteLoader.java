package com.zalbevia;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.c.e;
import androidx.core.g.d_2;

import com.gl.music.misc.utils.AppLog;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Collects views to color and listeners to notify, generates a palette from a bitmap, and shares
 * results across instances through a static cache keyed by key.
 */
public abstract class PaletteLoader {

    public interface PaletteListener {
        public void onPaletteReady(androidx.j.a.b_2 palette);
    }

    public interface PaletteCustomizer {
        public androidx.j.a.b_2.a_2 customize(androidx.j.a.b_2.a_2 builder);
    }

    private boolean cacheDisabled;
    /**
     * Static, so a palette stored under a key by one loader is reused by every other loader given
     * the same key.
     */
    private static final e<String, androidx.j.a.b_2> cache =
            new e<String, androidx.j.a.b_2>(40);
    protected String key;

    protected LinkedList<PaletteTarget> targetGroups = new LinkedList<>();
    protected ArrayList<PaletteListener> listeners = new ArrayList<>();

    private PaletteCustomizer customizer;

    /**
     * Selects a color from the swatch by what (0, 1 or 2). Any other value, or a null swatch,
     * returns 0, which as an ARGB color is fully transparent.
     */
    protected static int getSwatchColor(androidx.j.a.b_2.d_2 swatch, int what) {
        int color = 0;
        if(swatch != null) {
            switch(what) {
                case 0:
                    color = swatch.a();
                    break;
                case 1:
                    color = swatch.d();
                    break;
                case 2:
                    color = swatch.e();
                    break;
            }
        } else {
            AppLog.logDebug("BitmapPalette", "error while generating Palette, null palette returned");
        }
        return color;
    }

    /**
     * Null listeners are ignored. Returns this so calls can be chained.
     */
    protected PaletteLoader addListener(PaletteListener listener) {
        if(listener != null) {
            listeners.add(listener);
        }
        return this;
    }

    /**
     * Listeners are notified before the null check, so they also receive a null palette. Palettes
     * taken from the cache are applied without animation.
     */
    protected void applyPalette(final androidx.j.a.b_2 palette, boolean fromCache) {

        for(PaletteListener listener : listeners) {
            listener.onPaletteReady(palette);
        }

        if(palette == null) {
            return;
        }

        for (PaletteTarget target : targetGroups) {

            final androidx.j.a.b_2.d_2 swatch;

            // Only swatch types 0 to 5 are recognized. Any other value yields no swatch.
            switch(target.swatchType) {
                case 0:
                    swatch = palette.a();
                    break;
                case 1:
                    swatch = palette.c();
                    break;
                case 2:
                    swatch = palette.b();
                    break;
                case 3:
                    swatch = palette.d();
                    break;
                case 4:
                    swatch = palette.f();
                    break;
                case 5:
                    swatch = palette.e();
                    break;
                default:
                    swatch = null;
                    break;
            }

            // This returns from the whole method, so targets after this one in targetGroups are
            // not colored either.
            if(swatch == null) {
                /* No swatch of this type: stop here */
                return;
            }

            /* Apply background colors */
            for(d_2<View, Integer> p : target.backgroundViews) {
                int color = getSwatchColor(swatch, p.b);
                // Only a freshly generated palette cross-fades. A cached hit sets the color
                // directly.
                if(!fromCache && target.animate) {
                    transitionBackground(target, p, color);
                } else {
                    p.a.setBackgroundColor(color);
                }
            }

            /* Apply text colors */
            for(d_2<TextView, Integer> p : target.textViews) {
                int color = getSwatchColor(swatch, p.b);
                p.a.setTextColor(color);
            }

            // After reset the target's view lists are null, so the same target must not be applied
            // again.
            target.reset();

            // From here the listener list is null, so this loader can take no further listeners
            // and no further palettes.
            listeners = null;
        }
    }

    /**
     * Cross-fades from the current background to the new color over transitionDuration ms. A view
     * with no background starts from its solid color.
     */
    private void transitionBackground(PaletteTarget target, d_2<View, Integer> p, int color) {
        Drawable from = p.a.getBackground();
        if(from == null) {
            from = new ColorDrawable(p.a.getSolidColor());
        }

        /* Give it a transition */
        Drawable to = new ColorDrawable(color);
        final Drawable[] arrayDrawable = new Drawable[2];
        arrayDrawable[0] = from;
        arrayDrawable[1] = to;
        TransitionDrawable transitionDrawable = new TransitionDrawable(arrayDrawable);
        // setBackground exists only from API 16 (Jelly Bean). Older versions need
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            p.a.setBackground(transitionDrawable);
        } else {
            p.a.setBackgroundDrawable(transitionDrawable);
        }
        transitionDrawable.startTransition(target.transitionDuration);
    }

    /**
     * A cache hit is applied at once. Otherwise a palette is built from the bitmap. Nothing is
     * cached when the cache is disabled or key is null.
     */
    protected void generatePalette(Bitmap bitmap) {
        if(!cacheDisabled && key != null) {
            androidx.j.a.b_2 cachedPalette = cache.a(key);
            if(cachedPalette != null) {
                applyPalette(cachedPalette, true);
                return;
            }
        }

        androidx.j.a.b_2.a_2 builder = new androidx.j.a.b_2.a_2(bitmap);

        if(customizer != null) {
            builder = customizer.customize(builder);
        }

        // The result arrives in onGenerated. A null palette is neither cached nor applied, so
        // listeners are not notified of it.
        builder.a(new androidx.j.a.b_2.c_2() {
            @Override
            public void onGenerated(androidx.j.a.b_2 palette) {
                // The palette is cached before it is applied, so a later request with the same key
                // skips generation.
                if(!cacheDisabled && key != null && palette != null) {
                    cache.a(key, palette);
                }
                if(palette != null) {
                    applyPalette(palette, false);
                }
            }
        });
    }

}
