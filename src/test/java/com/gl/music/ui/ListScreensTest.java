/*
 * Robolectric tests of the song-list screens: recently added, search, sort, refresh, shuffle, the
 * per-song popup menu, favorites, recently played and playlists. Tests act through toolbar and
 * menu items, popup menus, dialogs and row clicks. They then call Host.settle(), which idles the
 * main looper and hands started service intents to MusicService, before reading the rows, the
 * playing title and saved preferences. Row titles are compared in display order, so most
 * assertions also check ordering, while the shuffle checks compare sets or membership. The private
 * helpers find views inside dialogs and popup windows and walk the play queue.
 */
package com.gl.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.gl.music.AppTestBase;
import com.gl.music.data.FavoritesStore;
import com.gl.music.data.models.Song;
import com.gl.music.database.SongDatabase;
import com.gl.music.host.Host;
import com.gl.music.misc.utils.PrefsManager;
import com.gl.music.ui.favorites.PlaylistSongsFragment;

import fm.musicplayer.mp3player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest extends AppTestBase {

    /**
     * Titles the recently added list is expected to show at start, newest first.
     * shuffleQueuesEveryShownSong compares against it as a set, and playedQueueTitles uses its
     * size as the queue length.
     */
    private static final List<String> NEWEST_FIRST =
            Arrays.asList("Blue Sample", "Quiet Engine", "Paper Boats", "Morning Light");

    /**
     * Looked up anew on each call, so the search widget always comes from the fragment currently
     * on screen.
     */
    private SearchView searchView() {
        Toolbar toolbar = currentFragment().getView().findViewById(R.id.toolbar);
        return (SearchView) toolbar.getMenu().findItem(R.id.song_search).getActionView();
    }

    @Test
    public void recentlyAddedListsNewestFirstAndPlaysFromTheTappedRow() {
        RecyclerView list = list(R.id.recentrv);
        assertEquals(NEWEST_FIRST, titles(list));
        // Row 1 of the newest-first list is "Quiet Engine"; one tap is expected to start it in the
        // service and also save it as the last song title.
        click(list, 1, R.id.item_view);
        assertEquals("Quiet Engine", service().getTitle());
        assertEquals("Quiet Engine", PrefsManager.peekInstance().getLastSongTitle());
    }

    @Test
    public void searchFiltersByTitleArtistOrAlbumAndKeepsTheListWhenNothingMatches() {
        // Passing true submits the query as well as setting it; settling lets the filtered load
        // finish before rows are read.
        searchView().setQuery("harbor", true);
        Host.settle();
        assertEquals(Arrays.asList("Paper Boats", "Morning Light"), titles(list(R.id.recentrv)));
        searchView().setQuery("PLACEHOLDER", true);
        Host.settle();
        assertEquals(Arrays.asList("Quiet Engine"), titles(list(R.id.recentrv)));
        // A query that matches nothing shows a toast and leaves the rows of the previous filter in
        // place rather than an empty list.
        searchView().setQuery("no such song", true);
        Host.settle();
        assertEquals("No data found", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Quiet Engine"), titles(list(R.id.recentrv)));
    }

    @Test
    public void sortSavesTheOrderAndRefreshReloads() {
        open(R.id.menu_sort_by_za);
        assertEquals("title_key DESC", PrefsManager.peekInstance().getSongSortOrder());
        // The song goes only into the store; it shows on screen once the refresh item reloads, and
        // the test expects it at the top.
        addSong("/music/new.mp3", "Newest Song", 1800000000);
        open(R.id.menu_refresh);
        assertEquals("Newest Song", titles(list(R.id.recentrv)).get(0));
    }

    @Test
    public void shuffleQueuesEveryShownSong() {
        open(R.id.shuffle_all);
        assertTrue(service().isPlaying());
        // Sets, because shuffle order is random: equality means every shown song was queued and no
        // other song was.
        assertEquals(new HashSet<>(NEWEST_FIRST), new HashSet<>(playedQueueTitles()));
    }

    /**
     * Reads the current title, then sends MusicService an ACTION_NEXT start, once per expected
     * song, so four songs give four titles from consecutive queue positions.
     */
    private List<String> playedQueueTitles() {
        java.util.ArrayList<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < NEWEST_FIRST.size(); i++) {
            titles.add(service().getTitle());
            shadowOf(activity).getNextStartedService();
            activity.startService(new android.content.Intent(activity, com.gl.music.services.MusicService.class)
                    .setAction(com.gl.music.services.MusicService.ACTION_NEXT));
        }
        return titles;
    }

    @Test
    public void songMenuAddsToAndRemovesFromFavoritesAndPlaylists() {
        // A playlist inserted straight through the content resolver, so the add-to-playlist
        // chooser has an entry to pick.
        activity.getContentResolver().insert(android.provider.MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                values("Road Trip"));
        click(list(R.id.recentrv), 0, R.id.menu_button);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The favorite item's title reflects state: it offers adding first and removal once the
        // song is a favorite.
        assertEquals("Add to favorites", menu.getMenu().findItem(R.id.action_favorite).getTitle());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_favorite));
        FavoritesStore favorites = new FavoritesStore(activity);
        // Row 0 is "Blue Sample"; FavoritesStore is checked by this song's id.
        Song song = ((com.gl.music.base.BaseSongListFragment) currentFragment()).adapter.getItem(0);
        assertTrue(favorites.isFavorite(song.getId()));

        click(list(R.id.recentrv), 0, R.id.menu_button);
        menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Remove from favorites", menu.getMenu().findItem(R.id.action_favorite).getTitle());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_favorite));
        assertFalse(favorites.isFavorite(song.getId()));

        // The second popup, still the latest, is reused to send the same song to a playlist.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_add_to_playlist));
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 0 is "Road Trip", the only playlist, inserted at the start of this test.
        shadowOf(chooser.getListView()).performItemClick(0);
        Host.settle();
        open(R.id.nav_playlists);
        click(list(R.id.commonrv), 0, R.id.item_view);
        assertTrue(currentFragment() instanceof PlaylistSongsFragment);
        assertEquals(Arrays.asList("Blue Sample"), titles(list(R.id.playlistrv)));
    }

    private static android.content.ContentValues values(String name) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(android.provider.MediaStore.Audio.Playlists.NAME, name);
        return values;
    }

    @Test
    public void everyLoadedListIsStoredInDownloadAlbumAndANullResultKeepsTheList() {
        // Opens the app's DownloadAlbum store directly: all four listed songs are expected with -1
        // as the first argument, and two with 2.
        SongDatabase database = new SongDatabase(activity, "DownloadAlbum", true);
        assertEquals(4, database.getSongs(-1, null).size());
        assertEquals(2, database.getSongs(2, null).size());
        database.close();
        ((com.gl.music.base.BaseSongListFragment) currentFragment()).onLoadFinished(null, null);
        Host.settle();
        assertEquals(NEWEST_FIRST, titles(list(R.id.recentrv)));
    }

    @Test
    public void recentlyPlayedShowsPlayedSongsNewestFirst() {
        // Plays row 3 and then row 1, so the recently played list should put the later one, Quiet
        // Engine, first.
        click(list(R.id.recentrv), 3, R.id.item_view);
        click(list(R.id.recentrv), 1, R.id.item_view);
        open(R.id.nav_recently_played);
        assertEquals(Arrays.asList("Quiet Engine", "Morning Light"), titles(list(R.id.recentplayedrv)));
        click(list(R.id.recentplayedrv), 1, R.id.item_view);
        assertEquals("Morning Light", service().getTitle());
    }

    @Test
    public void favoritesShowTheFavoriteSongsAndReloadAfterTheSongMenu() {
        // Row 2, "Paper Boats", is made a favorite through the store, without the menu.
        new FavoritesStore(activity).add(((com.gl.music.base.BaseSongListFragment) currentFragment()).adapter.getItem(2));
        open(R.id.nav_favorites);
        assertEquals(Arrays.asList("Paper Boats"), titles(list(R.id.favrv)));
        click(list(R.id.favrv), 0, R.id.menu_button);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // On the favorites screen this item removes the song; after settling, the list is expected
        // to reload empty.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_favorite));
        Host.settle();
        assertTrue(titles(list(R.id.favrv)).isEmpty());
    }

    /**
     * Depth-first search, the root included, returning the first view of the requested type, or
     * null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Types into the first EditText of the latest dialog, confirms with the positive button and
     * settles so the playlist list reloads.
     */
    private void answerNameDialog(String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(decor(dialog), EditText.class).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
    }

    private void choosePlaylistMenuItem(int row, int position) {
        click(list(R.id.commonrv), row, R.id.delete_playlist);
        // The row's delete_playlist view opens a popup window whose ListView holds the row
        // actions; the test below uses position 0 for rename and 1 for delete.
        ListView items = find(shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        shadowOf(items).performItemClick(position);
        Host.settle();
    }

    @Test
    public void playlistsAreCreatedRenamedDeletedAndSorted() {
        open(R.id.nav_playlists);
        open(R.id.action_create_playlist);
        answerNameDialog("Road Trip");
        open(R.id.action_create_playlist);
        // A blank name is expected to create no playlist: only two are listed afterwards.
        answerNameDialog("   ");
        open(R.id.action_create_playlist);
        answerNameDialog("Evening");
        assertEquals(Arrays.asList("Evening", "Road Trip"), titles(list(R.id.commonrv)));
        open(R.id.menu_sort_by_za);
        assertEquals(Arrays.asList("Road Trip", "Evening"), titles(list(R.id.commonrv)));

        choosePlaylistMenuItem(0, 0);
        answerNameDialog("Long Drive");
        assertEquals(Arrays.asList("Long Drive", "Evening"), titles(list(R.id.commonrv)));

        choosePlaylistMenuItem(1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals(Arrays.asList("Long Drive"), titles(list(R.id.commonrv)));
    }

    @Test
    public void playlistSongsPlayAndShuffle() {
        android.net.Uri uri = activity.getContentResolver().insert(
                android.provider.MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values("Mix"));
        long playlistId = Long.parseLong(uri.getLastPathSegment());
        for (Song song : ((com.gl.music.base.BaseSongListFragment) currentFragment()).adapter.getItems().subList(0, 2)) {
            android.content.ContentValues member = new android.content.ContentValues();
            member.put(android.provider.MediaStore.Audio.Playlists.Members.AUDIO_ID, song.getId());
            activity.getContentResolver().insert(
                    android.provider.MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), member);
        }
        open(R.id.nav_playlists);
        click(list(R.id.commonrv), 0, R.id.item_view);
        assertEquals(playlistId, PrefsManager.peekInstance().getPlaylistId());
        assertEquals(Arrays.asList("Blue Sample", "Quiet Engine"), titles(list(R.id.playlistrv)));
        click(list(R.id.playlistrv), 1, R.id.item_view);
        assertEquals("Quiet Engine", service().getTitle());
        // Host discards a service that stopped itself, so no service is expected after
        // ACTION_STOP.
        command(com.gl.music.services.MusicService.ACTION_STOP);
        assertNull(service());
        // Shuffle on the playlist screen must start one of its two members, not a song outside it.
        open(R.id.shuffle_all);
        assertTrue(service().isPlaying());
        assertTrue(Arrays.asList("Blue Sample", "Quiet Engine").contains(service().getTitle()));
    }
}
