/*
 * Base activity that sets the content view, makes the toolbar the action bar, applies a font, and
 * drives App Theme Engine theming by a key chosen from three theme preferences. onCreate calls
 * initViews before looking up the toolbar, and calls initContent before the three theme configs
 * are written. onStart, onResume and onCreateOptionsMenu reapply the theme for the current key,
 * and onResume also shows a consent box each time. Chosen colors are saved into the current key's
 * config and the activity is recreated; fullscreen ads are requested on the background worker,
 * with each ad step reported as an analytics event.
 */
package com.gl.music.base;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.appthemeengine.ATE;
import com.afollestad.appthemeengine.ATEActivity;
import com.afollestad.appthemeengine.Config;
import com.air.sdk.addons.airx.AirFullscreenListener;
import com.air.sdk.gdpr.ConsentBox;
import com.air.sdk.injector.AirFullscreen;
import com.gl.music.misc.utils.PrefsManager;
import com.gl.music.misc.utils.SongMenuHelper;
import com.gl.music.services.BackgroundWorker;
import com.google.android.material.appbar.AppBarLayout;
import com.yandex.metrica.YandexMetrica;

import fm.musicplayer.mp3player.R;

import java.util.HashMap;

/**
 * The {@link BaseThemedActivity} implements the basic UI related things.
 * Setting the content view, fragments management etc.
 * It also implements theming functionality.
 */
public abstract class BaseThemedActivity extends ATEActivity
        implements com.afollestad.materialdialogs.color.ColorChooserDialog.ColorCallback {

    private int fragmentContainerId;
    private androidx.fragment.app.Fragment currentFragment;
    private int contentLayoutRes;
    /**
     * Set once the views exist in onCreate and passed to ATE.invalidateActivity on each resume; it
     * stays -1 until then.
     */
    private long startTime = -1;

    protected Toolbar toolbar;
    protected AppBarLayout appBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout comes from getContentLayoutRes, which subclasses can override, and it is set
        // before initViews so the subclass can find its views.
        setContentView(getContentLayoutRes());
        initViews();

        appBarLayout = findViewById(R.id.app_bar_layout);
        toolbar = findViewById(R.id.toolbar);
        // The action bar is set up only when the layout has both an app bar and a toolbar with
        // these ids; otherwise it is left alone.
        if (toolbar != null && appBarLayout != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
        startTime = System.currentTimeMillis();
        applyFont();

        initContent();
        // Runs on every create, but configureThemes writes a key only when ATE reports that key as
        // not yet configured.
        configureThemes();
    }


    protected int getContentLayoutRes() {
        return contentLayoutRes;
    }

    protected abstract void initViews();

    protected abstract void initContent();

    protected abstract void setupListeners();

    protected abstract void setupFragments();

    protected void replaceFragment(int resId, androidx.fragment.app.Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(resId, fragment)
                .commit();
    }

    public androidx.fragment.app.Fragment getCurrentFragment() {
        return currentFragment;
    }

    protected int getFragmentContainerId() {
        return fragmentContainerId;
    }


    private void applyFont() {
        // The font preference is a string: 0 selects the bundled Knul.otf, 1 passes the default
        // typeface's toString(), and any other value leaves fonts unchanged.
        switch (PrefsManager.peekInstance().getChangeFonts()) {
            case "0":
                SongMenuHelper.setCustomFont(this, "Knul.otf");
                break;
            case "1":
                SongMenuHelper.setCustomFont(this, Typeface.DEFAULT.toString());
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Applies the theme for the current key once the activity is starting.
        ATE.postApply(this, getATEKey());
    }

    @Override
    protected void onResume() {
        super.onResume();
        ATE.invalidateActivity(this, startTime, getATEKey());
        // A new consent box is built and shown on every resume, with its later button disabled.
        ConsentBox consentBox = new ConsentBox(this);
        consentBox.setEnableLaterButton(false);
        consentBox.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Theme engine state is cleaned up only when the activity is finishing, not on pauses that
        // keep it alive, such as a configuration change.
        if (isFinishing()) {
            ATE.cleanup();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ATE.themeOverflow(this, getATEKey());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public String getATEKey() {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
        // Dark wins over black when both are set, and light is the fallback. Each call also writes
        // the other two keys as false in the default preferences with a synchronous commit.
        // Example: dark false and black true returns black_theme and stores dark_theme and
        // light_theme as false.
        if (PrefsManager.peekInstance().isDarkTheme()) {
            SharedPreferences.Editor editor = p.edit();
            editor.putBoolean("black_theme", false);
            editor.putBoolean("light_theme", false);
            editor.commit();
            return "dark_theme";
        } else if (PrefsManager.peekInstance().isBlackTheme()) {
            SharedPreferences.Editor editor = p.edit();
            editor.putBoolean("dark_theme", false);
            editor.putBoolean("light_theme", false);
            editor.commit();
            return "black_theme";
        } else {
            SharedPreferences.Editor editor = p.edit();
            editor.putBoolean("dark_theme", false);
            editor.putBoolean("black_theme", false);
            editor.commit();
            return "light_theme";
        }
    }

    /**
     * Checks in the same order as getATEKey (dark, then black, else light), but only reads
     * preferences and writes nothing.
     */
    public int getThemeResource() {
        if (PrefsManager.peekInstance().isDarkTheme()) {
            return R.style.AppThemeNormalDark;
        } else if (PrefsManager.peekInstance().isBlackTheme()) {
            return R.style.AppThemeNormalBlack;
        }

        return R.style.AppThemeNormalLight;
    }

    public String getThemeKey() {
        return getATEKey();
    }

    private void configureThemes() {
        // Each key is written only when ATE reports it not configured for the value 4, so these
        // defaults are not rewritten while ATE reports the key configured.
        if (!ATE.config(this, "light_theme").isConfigured(4)) {
            ATE.config(this, "light_theme")
                    .activityTheme(R.style.AppThemeNormalLight)
                    .primaryColorRes(R.color.colorPrimary)
                    .accentColorRes(R.color.colorAccent)
                    .navigationViewSelectedIconRes(R.color.colorAccent)
                    .navigationViewSelectedTextRes(R.color.colorAccent)
                    .coloredNavigationBar(false)
                    .coloredStatusBar(true)
                    .commit();
        }

        if (!ATE.config(this, "dark_theme").isConfigured(4)) {
            ATE.config(this, "dark_theme")
                    .activityTheme(R.style.AppThemeNormalDark)
                    .primaryColorRes(R.color.colorPrimaryDarkDarkTheme)
                    .accentColorRes(R.color.colorAccentDarkDefault)
                    .navigationViewSelectedIconRes(R.color.colorAccentDarkDefault)
                    .navigationViewSelectedTextRes(R.color.colorAccentDarkDefault)
                    .coloredNavigationBar(true)
                    .coloredStatusBar(true)
                    .commit();
        }

        // Unlike the other two keys, the black theme uses its primary color rather than its accent
        // color for selected navigation icons and text.
        if (!ATE.config(this, "black_theme").isConfigured(4)) {
            ATE.config(this, "black_theme")
                    .activityTheme(R.style.AppThemeNormalBlack)
                    .primaryColorRes(R.color.colorPrimaryBlack)
                    .accentColorRes(R.color.colorAccentBlack)
                    .navigationViewSelectedIconRes(R.color.colorPrimaryBlack)
                    .navigationViewSelectedTextRes(R.color.colorPrimaryBlack)
                    .coloredNavigationBar(true)
                    .coloredStatusBar(true)
                    .commit();
        }
    }

    @Override
    public void onColorChooserDismissed(com.afollestad.materialdialogs.color.ColorChooserDialog dialog) {
    }

    @Override
    public void onColorSelection(com.afollestad.materialdialogs.color.ColorChooserDialog dialog, int selectedColor) {
        Config config = ATE.config(this, getATEKey());
        // The dialog title's string resource tells which color was picked; any other title commits
        // the config unchanged and still recreates the activity.
        switch (dialog.getTitle()) {
            case R.string.accent_color:
                config.accentColor(selectedColor);
                break;
            case R.string.primary_color:
                config.primaryColor(selectedColor);
                break;
        }
        config.commit();
        // Recreating rebuilds the activity so the newly committed color is applied from onCreate
        // onward.
        recreate();
    }

    @Override
    public void onBackPressed() {
        // The subclass hook runs after the default back handling, which may already have popped a
        // fragment or finished the activity.
        super.onBackPressed();
        onBackNavigated();
    }

    protected abstract void onBackNavigated();

    public void showFullscreenAd() {

        // The ad is created and loaded on the background worker, and showAd is called only from
        // onAdLoaded, so it is shown only after a successful load.
        BackgroundWorker.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final AirFullscreen ad = new AirFullscreen(getApplicationContext());
                ad.setAdListener(new AirFullscreenListener() {
                    @Override
                    public void onAdLoaded() {
                        reportAdEvent("loaded_network");
                        ad.showAd();
                    }

                    @Override
                    public void onAdShown() {
                        reportAdEvent("shown_network");
                    }

                    @Override
                    public void onAdFailed(String s) {
                        reportAdEvent("failed_network");
                        // Failure, close and click each close the ad; leaving the application
                        // reports nothing.
                        ad.closeAd();
                    }

                    @Override
                    public void onAdClosed() {
                        reportAdEvent("closed_network");
                        ad.closeAd();
                    }

                    @Override
                    public void onLeaveApplication() {

                    }

                    @Override
                    public void onAdClicked() {
                        reportAdEvent("clicked_network");
                        ad.closeAd();
                    }

                });
                ad.loadAd();
                reportAdEvent("request_network");
            }
        });
    }

    private void reportAdEvent(final String name) {

        // Each event is posted as its own task and carries the same installer-based platform value
        // as the launch event, plus the step name.
        BackgroundWorker.getInstance().post(new Runnable() {
            @Override
            public void run() {
                String installer = getPackageManager().getInstallerPackageName(getPackageName());
                HashMap<String, Object> params = new HashMap<>(1);
                params.put("platform", installer != null ? installer : "offmarket");
                params.put("event", name);
                YandexMetrica.reportEvent("AirFullscreen", params);
            }
        });

    }
}
