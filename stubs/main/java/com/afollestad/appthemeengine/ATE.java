// Stand-in for the App Theme Engine library (not served by a registry): written for this app from its calls.
package com.afollestad.appthemeengine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

/**
 * Applies the colours of an ATE key's Config to an activity.
 */
public final class ATE {

    private ATE() {
    }

    public static Config config(Context context, String key) {
        return new Config(context, key);
    }

    /**
     * After the current layout pass: the toolbars get the primary colour, the status and
     * navigation bars a darker one where the config asks for it.
     */
    public static void postApply(final Activity activity, final String key) {
        final View decor = activity.getWindow().getDecorView();
        decor.post(() -> {
            int primary = Config.primaryColor(activity, key);
            if (primary == 0) {
                return;
            }
            colorToolbars(decor, primary);
            int dark = darker(primary);
            if (Config.coloredStatusBar(activity, key)) {
                activity.getWindow().setStatusBarColor(dark);
            }
            if (Config.coloredNavigationBar(activity, key)) {
                activity.getWindow().setNavigationBarColor(dark);
            }
        });
    }

    private static void colorToolbars(View view, int color) {
        if (view instanceof Toolbar) {
            view.setBackgroundColor(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                colorToolbars(group.getChildAt(i), color);
            }
        }
    }

    private static int darker(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * Recreates the activity when its key's config changed after startTime.
     */
    public static void invalidateActivity(Activity activity, long startTime, String key) {
        if (Config.prefs(activity, key).getLong(Config.CHANGED, 0) > startTime) {
            activity.recreate();
        }
    }

    /**
     * Tints the overflow icons of the activity's toolbars with a colour readable on the primary
     * colour.
     */
    public static void themeOverflow(Activity activity, String key) {
        int primary = Config.primaryColor(activity, key);
        if (primary != 0) {
            tintOverflow(activity.getWindow().getDecorView(), isLight(primary) ? Color.BLACK : Color.WHITE);
        }
    }

    private static void tintOverflow(View view, int color) {
        if (view instanceof Toolbar) {
            Drawable icon = ((Toolbar) view).getOverflowIcon();
            if (icon != null) {
                icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tintOverflow(group.getChildAt(i), color);
            }
        }
    }

    private static boolean isLight(int color) {
        return (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255 > 0.5;
    }

    /**
     * Nothing is cached between activities, so there is nothing to release.
     */
    public static void cleanup() {
    }
}
