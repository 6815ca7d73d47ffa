/*
 * Settings screen that hosts a framework PreferenceFragment built from R.xml.preferences inside
 * the activity_main layout. The fragment attaches click handlers by key. The two colour keys open
 * a ColorChooserDialog with the activity as host. The dark and black theme keys commit the current
 * theme config and recreate the activity, which is why setupFragments checks the container first.
 */
package com.gl.music.ui.activities;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.afollestad.appthemeengine.ATE;
import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.gl.music.base.BaseThemedActivity;

import fm.musicplayer.mp3player.R;

/**
 * Settings: font, dark and black themes, primary and accent colours.
 */
public class SettingsActivity extends BaseThemedActivity {

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initContent() {
        setupFragments();
    }

    @Override
    protected void setupFragments() {
        // Framework getFragmentManager, not the support one, because PreferenceFragment is a
        // framework fragment; the empty check keeps the restored SettingsFragment after recreate
        // instead of stacking a second one.
        if (getFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            getFragmentManager().beginTransaction().replace(R.id.fragment_container, new SettingsFragment()).commit();
        }
    }

    @Override
    protected void setupListeners() {
    }

    @Override
    protected void onBackNavigated() {
    }

    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must come before the findPreference calls below: each key has to exist in
            // R.xml.preferences, or findPreference returns null and setting the listener throws.
            addPreferencesFromResource(R.xml.preferences);
            openColorChooser("primary_color", R.string.primary_color);
            openColorChooser("accent_color", R.string.accent_color);
            applyThemeOnChange("dark_theme");
            applyThemeOnChange("black_theme");
        }

        /**
         * Like a colour pick: the config of the key now in force is committed, so activities
         * started earlier recreate when they resume, and this one recreates at once.
         */
        private void applyThemeOnChange(String key) {
            findPreference(key).setOnPreferenceClickListener((Preference preference) -> {
                // The cast assumes the host is SettingsActivity, as arranged by setupFragments.
                SettingsActivity activity = (SettingsActivity) getActivity();
                ATE.config(activity, activity.getATEKey()).commit();
                activity.recreate();
                // Returning true marks the click as handled.
                return true;
            });
        }

        private void openColorChooser(String key, final int title) {
            findPreference(key).setOnPreferenceClickListener((Preference preference) -> {
                // The activity is passed as the dialog's host, together with the title string
                // resource chosen per key.
                new ColorChooserDialog((SettingsActivity) getActivity(), title).show();
                return true;
            });
        }
    }
}
