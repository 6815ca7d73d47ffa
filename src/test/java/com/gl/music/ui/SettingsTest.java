/*
 * Robolectric tests of SettingsActivity opened from MainActivity's settings item: the font picker,
 * the theme check boxes and the two color pickers. Preferences are clicked by list position, so
 * the tests rely on the row order: 0 font, 1 and 2 theme boxes, 3 primary color and 4 accent
 * color. Results are checked in preferences, in the theme config and in a MainActivity built or
 * resumed afterwards.
 */
package com.gl.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.appthemeengine.Config;
import com.gl.music.AppTestBase;
import com.gl.music.host.Host;
import com.gl.music.misc.utils.PrefsManager;
import com.gl.music.ui.activities.MainActivity;
import com.gl.music.ui.activities.SettingsActivity;

import fm.musicplayer.mp3player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    private ActivityController<SettingsActivity> settings;

    /**
     * Builds SettingsActivity from the exact intent MainActivity started; calling it again
     * replaces settings with a new controller.
     */
    @Before
    public void openSettings() {
        shadowOf(activity).clickMenuItem(R.id.nav_settings);
        settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup();
        Host.settle();
    }

    /**
     * Settles after the click so the dialog it opens or the value it writes is in place.
     */
    private void clickPreference(int position) {
        ListView list = settings.get().findViewById(android.R.id.list);
        shadowOf(list).performItemClick(position);
        Host.settle();
    }

    @Test
    public void fontPreviewShowsEachFaceAndTheNextActivityUsesThePick() {
        clickPreference(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView rows = dialog.getListView();
        // Row 0 is expected to preview its own face, and row 1 the default one.
        CheckedTextView knul = (CheckedTextView) rows.getAdapter().getView(0, null, rows);
        CheckedTextView standard = (CheckedTextView) rows.getAdapter().getView(1, null, rows);
        assertEquals("Knul", knul.getText().toString());
        assertNotEquals(Typeface.DEFAULT, knul.getTypeface());
        assertEquals(Typeface.DEFAULT, standard.getTypeface());
        shadowOf(rows).performItemClick(1);
        // The pick is saved at once as the index string "1", and reopening the dialog must show
        // that row checked.
        assertEquals("1", PrefsManager.peekInstance().getChangeFonts());
        Host.settle();
        clickPreference(0);
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
        assertEquals(Typeface.DEFAULT, MainActivityTest.titleFont(MainActivityTest.startMain()));
    }

    /**
     * Stops MainActivity as if leaving it for settings, toggles a box, then restarts it.
     * main.get() is a new instance when the return recreates the activity.
     */
    private MainActivity toggleAndReturn(int preference) {
        main.pause().stop();
        clickPreference(preference);
        main.restart().resume();
        Host.settle();
        return main.get();
    }

    @Test
    public void themeCheckBoxesRecreateMainActivityOnReturn() {
        MainActivity light = toggleAndReturn(2);
        // A new instance shows the activity was recreated, with the light material background on
        // its window.
        assertNotSame(activity, light);
        assertEquals(activity.getColor(R.color.background_material_light),
                ((ColorDrawable) light.getWindow().getDecorView().getBackground()).getColor());
        MainActivity dark = toggleAndReturn(1);
        assertNotSame(light, dark);
        assertEquals(activity.getColor(R.color.colorPrimaryDarkDarkTheme), MainActivityTest.primaryColorOf(dark));
    }

    private void pickColor(int preference, String title, int row) {
        clickPreference(preference);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        shadowOf(dialog.getListView()).performItemClick(row);
        Host.settle();
    }

    @Test
    public void pickedColorsGoIntoTheThemeConfig() {
        // Both picks land in the black_theme config, the key active at start.
        pickColor(3, "Primary color", 3);
        assertEquals(Color.parseColor("#3F51B5"), Config.primaryColor(activity, "black_theme"));
        openSettings();
        pickColor(4, "Accent color", 0);
        assertEquals(Color.parseColor("#F44336"), Config.accentColor(activity, "black_theme"));
    }
}
