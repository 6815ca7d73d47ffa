/*
 * Base for Robolectric UI tests. Before each test it starts the app on the example library, builds
 * and resumes MainActivity, and keeps its controller and instance in fields. The helpers drive the
 * app the way a user or the system would: menu clicks, row clicks, service commands and new
 * MediaStore rows. Menu clicks, row clicks and commands are each followed by Host.settle before
 * the test inspects the result.
 */
package com.gl.music;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gl.music.host.Host;
import com.gl.music.services.MusicService;
import com.gl.music.ui.activities.MainActivity;

import fm.musicplayer.mp3player.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app on the example library of stubs/songs.tsv and opens MainActivity.
 */
public abstract class AppTestBase {

    protected ActivityController<MainActivity> main;
    protected MainActivity activity;

    @Before
    public void startApp() throws Exception {
        // Runs before MainActivity is built, so the first Recently added screen is created with
        // the example library in place.
        Host.start(new File("stubs/songs.tsv"));
        // setup() carries the activity through create, start and resume, so the first fragment
        // exists when the test body begins.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        Host.settle();
    }

    protected Fragment currentFragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected RecyclerView list(int id) {
        // Assumes the current fragment has a view holding a RecyclerView with this id; otherwise
        // this throws.
        return currentFragment().getView().findViewById(id);
    }

    protected static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Reads attached child views only, so the result is the rows laid out on screen, not every
        // adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    protected static void click(RecyclerView list, int row, int viewId) {
        // row counts attached children, which matches adapter positions only while the list is
        // scrolled to its top.
        list.getChildAt(row).findViewById(viewId).performClick();
        Host.settle();
    }

    protected static MusicService service() {
        // Can be null, as after ACTION_STOP in PlaybackTest.
        return Host.runStartedServices();
    }

    /**
     * Sends MusicService a command, as the notification and the media buttons do.
     */
    protected static void command(String action) {
        // Goes through the application context with the bare action and no extras, the same entry
        // point playSongs uses.
        MusicService.startCommand(RuntimeEnvironment.getApplication(),
                new Intent(RuntimeEnvironment.getApplication(), MusicService.class).setAction(action));
        Host.settle();
    }

    /**
     * Opens a screen from MainActivity's options menu.
     */
    protected void open(int menuId) {
        // The shadow delivers the click to MainActivity.onOptionsItemSelected.
        shadowOf(activity).clickMenuItem(menuId);
        Host.settle();
    }

    protected static long addSong(String path, String title, long dateAdded) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, path);
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, "Tester");
        values.put(MediaStore.Audio.Media.ALBUM, "Test Album");
        values.put(MediaStore.Audio.Media.DURATION, 1000);
        values.put(MediaStore.Audio.Media.DATE_ADDED, dateAdded);
        values.put(MediaStore.Audio.Media.DATE_MODIFIED, dateAdded);
        // The shadow player accepts only data sources registered with media info; this one lasts
        // 1000 and prepares with no delay, matching the DURATION column.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The inserted URI ends in the new row id, which is returned so tests can find the song.
        return Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values).getLastPathSegment());
    }

    /**
     * Root view of a dialog's window, for finding views inside the dialog.
     */
    protected static View decor(android.app.Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }
}
