// The start of the app on this machine: boots it under Robolectric (its Android host) from the
// manifest, with the MediaStore stand-in filled from -Dsongs=FILE, and shows MainActivity.
package com.gl.music.host;

import com.gl.music.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        String songs = System.getProperty("songs", "");
        Host.start(songs.isEmpty() ? null : new File(songs));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.await(() -> false, 1500);
        System.out.println("== On screen:");
        for (String text : Host.texts(activity.getWindow().getDecorView())) {
            System.out.println(text);
        }
        File png = new File("target/launch.png").getAbsoluteFile();
        Host.screenshot(activity, png);
        System.out.println("== Screenshot: " + png);
    }
}
