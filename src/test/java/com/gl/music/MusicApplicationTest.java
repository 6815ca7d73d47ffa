/*
 * Checks what starting MusicApplication leaves behind, with the Robolectric runner creating the
 * application before the test runs. It looks for the three app directories, the three preference
 * stores, default preference values, the notification channel, and log output under two tags. The
 * log checks wait, because those entries can appear after startup returns.
 */
package com.gl.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;

import com.gl.music.host.Host;
import com.gl.music.misc.utils.PrefsManager;
import com.gl.music.misc.utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MusicApplicationTest {

    @Test
    public void startSetsUpDirectoriesPreferencesChannelAndSdks() {
        MusicApplication app = (MusicApplication) RuntimeEnvironment.getApplication();
        for (String name : new String[]{"Lyrics", ".AlbumArtwork", ".ArtistArtwork"}) {
            assertTrue(name, new File(StorageUtils.getAppDirectory(), name).isDirectory());
        }
        assertNotNull(MusicApplication.getDefaultPrefs());
        assertNotNull(MusicApplication.getMetaPrefs());
        assertNotNull(MusicApplication.getEqualizerPrefs());
        // Values on a fresh install: both positions are 100 and the equalizer switch is off.
        assertEquals(100, PrefsManager.peekInstance().getPositionX());
        assertEquals(100, PrefsManager.peekInstance().getPositionY());
        assertFalse(PrefsManager.peekInstance().isEqSwitch());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("MusicPlayerHq"));

        // Waits, with a limit of 5000, for at least three entries under this tag before asserting
        // on their content.
        Host.await(() -> ShadowLog.getLogsForTag("AppMetrica").size() >= 3, 5000);
        assertFalse(ShadowLog.getLogsForTag("AirpushSdk").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("AppMetrica").stream()
                .anyMatch(log -> log.msg.equals("App Launch {platform=offmarket}")));
    }
}
