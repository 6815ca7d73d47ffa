/*
 * Launcher screen that swaps one list fragment at a time into fragment_container and turns song
 * lists into play commands for MusicService. On first creation setupFragments puts Recently added
 * in the container. After that, the options menu replaces it with Recently added, Recently played,
 * Favorites or Playlists, or starts SettingsActivity. Fragments call back into playSongs or
 * playAll, which copy the list into an Intent and pass it to MusicService.startCommand, so the
 * activity keeps no queue of its own.
 */
package com.gl.music.ui.activities;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.gl.music.base.BaseThemedActivity;
import com.gl.music.data.models.Song;
import com.gl.music.services.MusicService;
import com.gl.music.ui.favorites.FavoritesFragment;
import com.gl.music.ui.favorites.PlaylistsFragment;
import com.gl.music.ui.favorites.RecentAddedFragment;
import com.gl.music.ui.favorites.RecentlyPlayedFragment;

import fm.musicplayer.mp3player.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The launcher: shows one list screen at a time, Recently added first, and hands queues to
 * MusicService.
 */
public class MainActivity extends BaseThemedActivity {

    /**
     * The sort order pattern handed to Recently added: at most 100 songs.
     */
    private static final String RECENT_LIMIT = "%s limit 100";
    /**
     * Count of entries handed to RecentlyPlayedFragment, matching the 100 in RECENT_LIMIT.
     */
    private static final int RECENTLY_PLAYED_LIMIT = 100;

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initContent() {
        // Listeners are set before the first fragment is added, and the full-screen ad is
        // requested last.
        setupListeners();
        setupFragments();
        showFullscreenAd();
    }

    @Override
    protected void setupListeners() {
    }

    @Override
    protected void setupFragments() {
        // Only when the container is empty: after a recreation the fragment manager restores the
        // previous screen, and replacing it here would send the user back to Recently added.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            showFragment(new RecentAddedFragment().newInstance(RECENT_LIMIT, true));
        }
    }

    /**
     * Shows the fragment in place of the current screen, under the activity's own toolbar until
     * the fragment sets its own.
     */
    public void showFragment(Fragment fragment) {
        setSupportActionBar(toolbar);
        replaceFragment(R.id.fragment_container, fragment);
    }

    /**
     * Plays songs from the given position.
     */
    public void playSongs(List<Song> songs, int position) {
        Intent intent = new Intent(this, MusicService.class);
        intent.setAction(MusicService.ACTION_PLAY);
        // The caller's list is copied into an ArrayList, which the Serializable overload of
        // putExtra accepts; changes the caller later makes to its list don't reach the queued
        // command.
        intent.putExtra(MusicService.EXTRA_SONGS, new ArrayList<>(songs));
        intent.putExtra(MusicService.EXTRA_POSITION, position);
        MusicService.startCommand(this, intent);
    }

    /**
     * Plays all songs from the first, shuffled first when shuffle is set.
     */
    public void playAll(List<Song> songs, boolean shuffle) {
        // Shuffling a copy leaves the caller's list in its own order; the resulting queue starts
        // at index 0 whether shuffled or not.
        List<Song> queue = new ArrayList<>(songs);
        if (shuffle) {
            Collections.shuffle(queue);
        }
        playSongs(queue, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each menu choice builds a new fragment; Recently added gets the same arguments as the
        // launch screen.
        if (id == R.id.nav_recent_added) {
            showFragment(new RecentAddedFragment().newInstance(RECENT_LIMIT, true));
        } else if (id == R.id.nav_recently_played) {
            showFragment(new RecentlyPlayedFragment().newInstance(RECENTLY_PLAYED_LIMIT, true));
        } else if (id == R.id.nav_favorites) {
            showFragment(FavoritesFragment.newInstance());
        } else if (id == R.id.nav_playlists) {
            showFragment(new PlaylistsFragment());
        } else if (id == R.id.nav_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else {
            // Ids not handled here go to the base class; handled ones return true so the click
            // counts as consumed.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onBackNavigated() {
    }
}
