/*
 * Robolectric tests of MainActivity: its menu items opening each fragment or SettingsActivity, the
 * ad-request events in the log, the theme key and colors chosen from the dark and black
 * preferences, one-time theme config writes, the toolbar font preference and consent-box logging
 * on each resume. Several tests change preferences and then check a freshly built MainActivity
 * from startMain. The static helpers are also used by SettingsTest.
 */
package com.gl.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.appthemeengine.ATE;
import com.afollestad.appthemeengine.Config;
import com.gl.music.AppTestBase;
import com.gl.music.host.Host;
import com.gl.music.misc.utils.PrefsManager;
import com.gl.music.ui.activities.MainActivity;
import com.gl.music.ui.activities.SettingsActivity;
import com.gl.music.ui.favorites.FavoritesFragment;
import com.gl.music.ui.favorites.PlaylistsFragment;
import com.gl.music.ui.favorites.RecentAddedFragment;
import com.gl.music.ui.favorites.RecentlyPlayedFragment;

import fm.musicplayer.mp3player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    /**
     * resolveRefs is true, so color references are followed and value.data holds the final color.
     */
    static int primaryColorOf(android.app.Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    /**
     * setup() runs create through resume and makes the activity visible; settling then lets its
     * loaders finish.
     */
    static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        return main;
    }

    /**
     * Takes the first TextView child of the toolbar as the title, and fails the test if the
     * toolbar has none.
     */
    static Typeface titleFont(android.app.Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) {
                return ((TextView) toolbar.getChildAt(i)).getTypeface();
            }
        }
        throw new AssertionError("no toolbar title");
    }

    /**
     * commit() rather than apply(), so both flags are written before the next activity reads them.
     */
    private static void setThemes(boolean dark, boolean black) {
        PrefsManager.peekInstance().getPrefs().edit().putBoolean("dark_theme", dark)
                .putBoolean("black_theme", black).commit();
    }

    @Test
    public void menuOpensEachScreenAndSettings() {
        assertTrue(currentFragment() instanceof RecentAddedFragment);
        open(R.id.nav_favorites);
        assertTrue(currentFragment() instanceof FavoritesFragment);
        open(R.id.nav_playlists);
        assertTrue(currentFragment() instanceof PlaylistsFragment);
        open(R.id.nav_recently_played);
        assertTrue(currentFragment() instanceof RecentlyPlayedFragment);
        open(R.id.nav_recent_added);
        assertTrue(currentFragment() instanceof RecentAddedFragment);
        open(R.id.nav_settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fullscreenAdFailsWithoutANetworkAndIsReported() {
        // Waits up to five seconds for the network request event, then expects the failure event
        // as well.
        Host.await(() -> ShadowLog.getLogsForTag("AppMetrica").stream()
                .anyMatch(log -> log.msg.equals("AirFullscreen {event=request_network, platform=offmarket}")), 5000);
        assertTrue(ShadowLog.getLogsForTag("AppMetrica").stream()
                .anyMatch(log -> log.msg.equals("AirFullscreen {event=failed_network, platform=offmarket}")));
    }

    @Test
    public void themeKeyFollowsDarkOverBlackOverLight() {
        // The key is black_theme at start; with dark and black both set, dark wins and the black
        // flag is expected to be cleared in preferences.
        assertEquals("black_theme", activity.getATEKey());
        setThemes(true, true);
        MainActivity dark = startMain();
        assertEquals("dark_theme", dark.getATEKey());
        assertEquals(R.style.AppThemeNormalDark, dark.getThemeResource());
        assertEquals(activity.getColor(R.color.colorPrimaryDarkDarkTheme), primaryColorOf(dark));
        assertEquals(false, PrefsManager.peekInstance().isBlackTheme());
        setThemes(false, false);
        MainActivity light = startMain();
        assertEquals("light_theme", light.getATEKey());
        assertEquals(activity.getColor(R.color.colorPrimary), primaryColorOf(light));
    }

    @Test
    public void themeConfigsAreWrittenOnce() {
        for (String key : new String[]{"light_theme", "dark_theme", "black_theme"}) {
            // Each of the three keys is already configured once the activity has started.
            assertTrue(key, ATE.config(activity, key).isConfigured(4));
        }
        // A color written after configuration must survive a new MainActivity start, which shows
        // the configs are not written again.
        ATE.config(activity, "black_theme").primaryColor(0xff123456).commit();
        startMain();
        assertEquals(0xff123456, Config.primaryColor(activity, "black_theme"));
    }

    @Test
    public void fontFromSettingsIsApplied() {
        // The default font preference gives the title a non-default face; the value "1" switches
        // it to Typeface.DEFAULT.
        assertNotEquals(Typeface.DEFAULT, titleFont(activity));
        PrefsManager.peekInstance().getPrefs().edit().putString("change_fonts", "1").commit();
        assertEquals(Typeface.DEFAULT, titleFont(startMain()));
    }

    @Test
    public void consentBoxShowsOnEveryResume() {
        // Clears earlier logs so only this activity counts: one ConsentBox entry for the first
        // resume and one for the resume after pause.
        ShadowLog.clear();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().resume();
        assertEquals(2, ShadowLog.getLogsForTag("ConsentBox").size());
    }
}
