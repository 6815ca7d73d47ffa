/*
 * On API 26 and later, registers a low-importance notification channel with the id
 * "MusicPlayerHq". Older versions have no channels, so nothing is done there.
 */
package com.gl.music.misc.utils;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

/**
 * Creates the "MusicPlayerHq" notification channel that the playback notification is posted to.
 */
public class AppInitializer {

    public void initialize(Application application) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("MusicPlayerHq", "Music Player",
                    NotificationManager.IMPORTANCE_LOW);
            application.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }
}
