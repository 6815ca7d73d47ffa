// Stand-in for the App Theme Engine library (not served by a registry): written for this app from its calls.
package com.afollestad.appthemeengine;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

/**
 * The theme settings of one ATE key, kept in SharedPreferences. Edits collect until commit().
 */
public class Config {

    static final int VERSION = 4;
    private static final String CONFIGURED = "configured_version";
    static final String CHANGED = "values_changed";

    private final Context context;
    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;

    Config(Context context, String key) {
        this.context = context;
        this.prefs = prefs(context, key);
        this.editor = prefs.edit();
    }

    static SharedPreferences prefs(Context context, String key) {
        return context.getSharedPreferences("[[ate]]" + key, Context.MODE_PRIVATE);
    }

    public boolean isConfigured(int version) {
        return prefs.getInt(CONFIGURED, 0) >= version;
    }

    public Config activityTheme(int theme) {
        editor.putInt("activity_theme", theme);
        return this;
    }

    public Config primaryColor(int color) {
        editor.putInt("primary_color", color);
        return this;
    }

    public Config primaryColorRes(int colorRes) {
        return primaryColor(ContextCompat.getColor(context, colorRes));
    }

    /**
     * Stored, and readable through accentColor(Context, String), but no code of this stub applies
     * it to views, whereas App Theme Engine tints widgets with the accent colour.
     */
    public Config accentColor(int color) {
        editor.putInt("accent_color", color);
        return this;
    }

    public Config accentColorRes(int colorRes) {
        return accentColor(ContextCompat.getColor(context, colorRes));
    }

    /**
     * Only stored here, since no code of this stub reads it back, whereas App Theme Engine uses it
     * to tint selected NavigationView icons.
     */
    public Config navigationViewSelectedIconRes(int colorRes) {
        editor.putInt("navigation_view_selected_icon", ContextCompat.getColor(context, colorRes));
        return this;
    }

    public Config navigationViewSelectedTextRes(int colorRes) {
        editor.putInt("navigation_view_selected_text", ContextCompat.getColor(context, colorRes));
        return this;
    }

    public Config coloredNavigationBar(boolean colored) {
        editor.putBoolean("colored_navigation_bar", colored);
        return this;
    }

    public Config coloredStatusBar(boolean colored) {
        editor.putBoolean("colored_status_bar", colored);
        return this;
    }

    /**
     * Saves the edits. A commit to a key that was configured before is a change, which activities
     * started earlier pick up through ATE.invalidateActivity.
     */
    public void commit() {
        if (isConfigured(VERSION)) {
            editor.putLong(CHANGED, System.currentTimeMillis());
        }
        editor.putInt(CONFIGURED, VERSION).commit();
    }

    public static int activityTheme(Context context, String key) {
        return prefs(context, key).getInt("activity_theme", 0);
    }

    public static int primaryColor(Context context, String key) {
        return prefs(context, key).getInt("primary_color", 0);
    }

    public static int accentColor(Context context, String key) {
        return prefs(context, key).getInt("accent_color", 0);
    }

    public static boolean coloredStatusBar(Context context, String key) {
        return prefs(context, key).getBoolean("colored_status_bar", true);
    }

    public static boolean coloredNavigationBar(Context context, String key) {
        return prefs(context, key).getBoolean("colored_navigation_bar", false);
    }
}
