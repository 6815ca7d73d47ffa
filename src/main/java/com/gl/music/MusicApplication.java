/*
 * Sets up process-wide state when the application process starts. It creates the app's storage
 * folders, builds the preference singleton, stores three SharedPreferences handles in static
 * fields behind static getters, resets a saved position and the equalizer switch, and runs the app
 * initializer. SDK and analytics setup is then queued on a background worker. The static getters
 * return null until onCreate has run, so callers depend on the Application being created first.
 */
package com.gl.music;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.air.sdk.injector.AirpushSdk;
import com.gl.music.misc.utils.AppInitializer;
import com.gl.music.misc.utils.AppLog;
import com.gl.music.misc.utils.PrefsManager;
import com.gl.music.misc.utils.SongMenuHelper;
import com.gl.music.misc.utils.StorageUtils;
import com.gl.music.services.BackgroundWorker;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import java.util.HashMap;

public class MusicApplication extends Application {
    /**
     * Static so other classes can reach these stores through the getters without a Context; they
     * are assigned only in onCreate.
     */
    private static SharedPreferences defaultPrefs;
    private static SharedPreferences metaPrefs;
    private static SharedPreferences equalizerPrefs;
    private Context appContext;
    private MusicApplication instance;
    public static SharedPreferences getDefaultPrefs() {
        return defaultPrefs;
    }
    public static SharedPreferences getMetaPrefs() {
        return metaPrefs;
    }
    public static SharedPreferences getEqualizerPrefs() {
        return equalizerPrefs;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        instance = this;
        // Uses appContext, so it must run after the assignment above; directories are made before
        // any preferences are loaded.
        createDirectories();
        PrefsManager.getInstance();
        MusicApplication.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        MusicApplication.metaPrefs = appContext.getSharedPreferences("MetaData", Context.MODE_PRIVATE);
        MusicApplication.equalizerPrefs = appContext.getSharedPreferences("Equalizers", Context.MODE_PRIVATE);
        // Every launch overwrites the saved position with 100 and turns the equalizer switch off,
        // whatever was stored before.
        PrefsManager.peekInstance().savePosition(100);
        PrefsManager.peekInstance().setEqSwitch(false);
        new AppInitializer().initialize(this);

        // Runs after all local state is ready; the work is posted to the background worker, so
        // onCreate returns without waiting for it.
        initSdks();

    }

    private void initSdks() {
        BackgroundWorker.getInstance().post(new Runnable() {
            @Override
            public void run() {
                AirpushSdk.init(getApplicationContext());
                com.a.a_2.a(getApplicationContext());
                initMetrica();
            }
        });
    }

    private void initMetrica() {
        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY").build();
        YandexMetrica.activate(getApplicationContext(), config);
        YandexMetrica.enableActivityAutoTracking(this);

        // The installer package is null for apps not installed through a store, so those launches
        // are reported with the platform value offmarket.
        String installer = getPackageManager().getInstallerPackageName(getPackageName());
        HashMap<String, Object> params = new HashMap<>(1);
        params.put("platform", installer != null ? installer : "offmarket");
        YandexMetrica.reportEvent("App Launch", params);
    }

    private void createDirectories() {
        // If the app directory cannot be created, the three subfolders are not attempted and only
        // an error is logged.
        if(!StorageUtils.createAppDirectory(appContext)){
            AppLog.logError("oops error", "Failed to create directory");
        } else {
            SongMenuHelper.createDirectory("Lyrics");
            SongMenuHelper.createDirectory(".AlbumArtwork");
            SongMenuHelper.createDirectory(".ArtistArtwork");
        }
    }
}
