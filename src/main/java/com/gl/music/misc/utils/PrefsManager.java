/*
 * Holds one lazily created PrefsManager. Its getters read a key and fall back to a default, and
 * its setters open an editor, put one or more values and save. Callers reach it through
 * getInstance(); peekInstance() returns null until that has run, and both isAutoPause and the font
 * dialog's click handler go through peekInstance. Playback song fields are written by two methods:
 * savePlaybackState puts title, artist, ids and path in the default prefs, while saveSong puts the
 * same key names in the meta prefs. Each group of getters therefore sees only its own writer's
 * values.
 */
package com.gl.music.misc.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Environment;

import com.afollestad.appthemeengine.ATE;
import com.gl.music.MusicApplication;
import com.gl.music.data.models.Song;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Wraps the app's shared preferences. Most values live in MusicApplication.getDefaultPrefs(), but
 * the equalizer switch goes through getEqualizerPrefs(), and saveSong with its getLast* readers
 * uses getMetaPrefs(). Setters that call apply() update memory at once and write to disk in the
 * background. Those that call commit() write synchronously, and their boolean result is ignored.
 */
public class PrefsManager {

    /**
     * The single shared instance; it is set on the first getInstance() call and never reset here.
     */
    private static PrefsManager sInstance;

    /**
     * Lazy creation: the first call builds the instance, and every later call returns that same
     * object.
     */
    public static PrefsManager getInstance() {
        if (sInstance == null) {
            sInstance = new PrefsManager();
        }
        return sInstance;
    }

    /**
     * Returns whatever getInstance() has stored, which is null if it has never been called; this
     * method never creates one.
     */
    public static PrefsManager peekInstance() {
        return sInstance;
    }

    /**
     * @return The main shared prefs
     */
    public SharedPreferences getPrefs() {
        return MusicApplication.getDefaultPrefs();
    }

    /**
     * Used by the sort-order setters; apply() makes the new value readable right away, even before
     * the disk write finishes.
     */
    public void saveString(final String key, final String value) {
        SharedPreferences.Editor editor = MusicApplication.getDefaultPrefs().edit();
        editor.putString(key, value);
        editor.apply();
    }

    ////////////////////////////////////////////
    // Themes
    ////////////////////////////////////////////
    public boolean isDarkTheme() {
        return getPrefs().getBoolean("dark_theme", false);
    }

    public boolean isBlackTheme() {
        return getPrefs().getBoolean("black_theme", true);
    }

    /**
     * Dark wins over black, and black defaults to true, so light_theme is chosen only when
     * dark_theme is false and black_theme has been stored as false. With nothing stored, dark is
     * false and black is true, so the activity gets black_theme.
     */
    public void applyTheme(Activity activity) {
        // apply theme
        if (isDarkTheme()) {
            ATE.postApply(activity, "dark_theme");
        } else if (isBlackTheme()) {
            ATE.postApply(activity, "black_theme");
        } else {
            ATE.postApply(activity, "light_theme");
        }
    }

    ////////////////////////////////////////////
    // Sort Orders
    ////////////////////////////////////////////
    public String getSongSortOrder() {
        // Returns title_key until setSongSortOrder stores something else; the string comes back as
        // stored, with no check that it is a known order.
        return MusicApplication.getDefaultPrefs().getString("song_sort_order", "title_key");
    }

    public void setSongSortOrder(String songSortOrder) {
        saveString("song_sort_order", songSortOrder);
    }

    public String getArtistSortOrder() {
        return MusicApplication.getDefaultPrefs().getString("artist_sort_order", "artist_key");
    }

    public void setArtistSortOrder(String artistSortOrder) {
        saveString("artist_sort_order", artistSortOrder);
    }

    public String getAlbumSortOrder() {
        return MusicApplication.getDefaultPrefs().getString("album_sort_order", "album_key");
    }

    public void setAlbumSortOrder(String albumSortOrder) {
        saveString("album_sort_order", albumSortOrder);
    }

    public void setArtistAlbumSort(String sort) {
        saveString("artist_album_sort", sort);
    }

    /**
     * Shares its album_key default with getAlbumSortOrder but uses its own key, so changing one
     * does not affect the other.
     */
    public String getArtistAlbumSort() {
        return MusicApplication.getDefaultPrefs().getString("artist_album_sort", "album_key");
    }

    public void setPlaylistSort(String sort) {
        saveString("playlist_sort", sort);
    }

    /**
     * Playlist sort falls back to name when nothing has been saved.
     */
    public String getPlaylistSort() {
        return MusicApplication.getDefaultPrefs().getString("playlist_sort", "name");
    }

    /**
     * Stores the same value as both X and Y, so after savePosition(40) getPositionX() and
     * getPositionY() each return 40; before any save both return 100.
     */
    public void savePosition(int pos) {
        SharedPreferences.Editor editor = MusicApplication.getDefaultPrefs().edit();
        editor.putInt("position_x", pos);
        editor.putInt("position_y", pos);
        editor.commit();
    }

    public int getPositionX() {
        return MusicApplication.getDefaultPrefs().getInt("position_x", 100);
    }

    public int getPositionY() {
        return MusicApplication.getDefaultPrefs().getInt("position_y", 100);
    }

    /**
     * Kept as a String: setTabSelection(3) stores "3" and this returns "3", or "0" if nothing was
     * saved, so callers must parse it themselves.
     */
    public String getTabSelection() {
        return MusicApplication.getDefaultPrefs().getString("tab_selection", "0");
    }

    /**
     * String.valueOf turns the int into the text that getTabSelection returns.
     */
    public void setTabSelection(int tabs) {
        SharedPreferences.Editor editor = MusicApplication.getDefaultPrefs().edit();
        editor.putString("tab_selection", String.valueOf(tabs));
        editor.apply();
    }

    /**
     * Defaults to true, as do save_headset, save_telephony and save_internet; most other boolean
     * flags here default to false.
     */
    public boolean isSaveLyrics() {
        return MusicApplication.getDefaultPrefs().getBoolean("save_lyrics", true);
    }

    public boolean isGridlistSongView() {
        return MusicApplication.getDefaultPrefs().getBoolean("gridlist_songview", false);
    }

    public boolean isGridlistAlbumView() {
        return MusicApplication.getDefaultPrefs().getBoolean("gridlist_albumview", false);
    }

    public boolean isGridlistArtistView() {
        return MusicApplication.getDefaultPrefs().getBoolean("gridlist_artistview", false);
    }

    public boolean isFloatingView() {
        return MusicApplication.getDefaultPrefs().getBoolean("floating_view", false);
    }

    /**
     * Holds the entry value that fontPreview commits when a font row is clicked; "0" until then.
     */
    public String getChangeFonts() {
        return MusicApplication.getDefaultPrefs().getString("change_fonts", "0");
    }

    public boolean isSaveHeadset() {
        return MusicApplication.getDefaultPrefs().getBoolean("save_headset", true);
    }

    public boolean isSaveTelephony() {
        return MusicApplication.getDefaultPrefs().getBoolean("save_telephony", true);
    }

    /**
     * A separate prefs file from getPrefs(); setEqSwitch and isEqSwitch read and write it.
     */
    public SharedPreferences getEqualizerPrefs() {
        return MusicApplication.getEqualizerPrefs();
    }

    public boolean isSaveInternet() {
        return MusicApplication.getDefaultPrefs().getBoolean("save_internet", true);
    }

    public boolean isHideNotification() {
        return MusicApplication.getDefaultPrefs().getBoolean("hide_notification", false);
    }

    public boolean isHideLockscreenMedia() {
        return MusicApplication.getDefaultPrefs().getBoolean("hide_lockscreenMedia", false);
    }

    public boolean isRestoreLastTab() {
        return MusicApplication.getDefaultPrefs().getBoolean("restore_lasttab", false);
    }

    public boolean isHqArtistArtwork() {
        return MusicApplication.getDefaultPrefs().getBoolean("hqartist_artwork", false);
    }

    public boolean isArtworkAdaptive() {
        return MusicApplication.getDefaultPrefs().getBoolean("artwork_adaptive", false);
    }

    /**
     * Stored as a String rather than an int, defaulting to "0"; this class only reads it.
     */
    public String getFadeInOutSeekbar() {
        return MusicApplication.getDefaultPrefs().getString("fadein_fadeout_seekbar", "0");
    }

    public boolean isFadeInOut() {
        return MusicApplication.getDefaultPrefs().getBoolean("fade_inout", false);
    }

    public boolean isWidgetColor() {
        return MusicApplication.getDefaultPrefs().getBoolean("widget_color", false);
    }

    public boolean isHdArtwork() {
        return MusicApplication.getDefaultPrefs().getBoolean("hd_artwork", false);
    }

    public boolean isDownloadedArtwork() {
        return MusicApplication.getDefaultPrefs().getBoolean("downloaded_artwork", false);
    }

    public String getAudioFilter() {
        return MusicApplication.getDefaultPrefs().getString("audio_filter", "0");
    }

    /**
     * String-valued like the other list settings, with "2" as its default.
     */
    public String getBlurView() {
        return MusicApplication.getDefaultPrefs().getString("blur_view", "2");
    }

    public void setFadeInOut(boolean fadeInOut) {
        SharedPreferences.Editor editor = MusicApplication.getDefaultPrefs().edit();
        editor.putBoolean("fade_inout", fadeInOut);
        editor.commit();
    }

    //////////////////////////////
    // Folders
    /////////////////////////////

    public void setFolderPath(String path) {
        SharedPreferences.Editor editor = MusicApplication.getDefaultPrefs().edit();
        editor.putString("folderpath", path);
        editor.apply();
    }

    /**
     * When folderpath is unset, falls back to the path of the shared public Music directory; that
     * default is looked up on each call and is not saved.
     */
    public String getFolderPath() {
        return MusicApplication.getDefaultPrefs().getString("folderpath",
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath());
    }

    ////////////////////////////////////////
    // eq
    ///////////////////////////////////////

    public void setEqSwitch(Boolean eqSwitch) {
        // Takes a boxed Boolean, so a null argument throws NullPointerException when it is unboxed
        // for putBoolean.
        SharedPreferences.Editor editor = getEqualizerPrefs().edit();
        editor.putBoolean("eqswitch", eqSwitch);
        editor.commit();
    }

    /**
     * Reads the equalizer prefs, not the default ones, so an eqswitch key in the default prefs
     * would not be seen here.
     */
    public boolean isEqSwitch() {
        return getEqualizerPrefs().getBoolean("eqswitch", false);
    }


    ////////////////////////////////////
    // Playback state
    ///////////////////////////////////
    public void savePlaybackState(boolean isPlaying, int playingPosition,
                                  int repeatMode, boolean shuffle,
                                  String title, String artist,
                                  String path, long songId,
                                  long albumId) {
        // All nine values go into one editor and are published together by a single apply(), so
        // readers never see a half-updated mix of old and new fields. The song fields share key
        // names with saveSong but land in the default prefs, which the getSong* getters read.
        SharedPreferences.Editor editor = MusicApplication.getDefaultPrefs().edit();
        editor.putInt("fm.musicplayer.mp3player.position", playingPosition);
        editor.putInt("fm.musicplayer.mp3player.repeatMode", repeatMode);
        editor.putBoolean("fm.musicplayer.mp3player.shuffle", shuffle);
        editor.putBoolean("fm.musicplayer.mp3player.playingState", isPlaying);
        editor.putString("fm.musicplayer.mp3player.song_title", title);
        editor.putString("fm.musicplayer.mp3player.song_artist", artist);
        editor.putLong("fm.musicplayer.mp3player.song_id", songId);
        editor.putLong("fm.musicplayer.mp3player.song_album_id", albumId);
        editor.putString("fm.musicplayer.mp3player.song_path", path);
        editor.apply();
    }

    /**
     * Uses player_pos, a separate key from the position key that getPlaybackPosition reads, so
     * this value does not change that getter's result.
     */
    public void savePlayerPosition(int pos) {
        SharedPreferences.Editor editor = MusicApplication.getDefaultPrefs().edit();
        editor.putInt("fm.musicplayer.mp3player.player_pos", pos);
        editor.commit();
    }

    /**
     * Returns the playingPosition last passed to savePlaybackState, or 0 if none has been saved.
     */
    public int getPlaybackPosition() {
        return MusicApplication.getDefaultPrefs().getInt("fm.musicplayer.mp3player.position", 0);
    }

    /**
     * These getters take their fallback from the caller instead of fixing one, so getRepeatMode(2)
     * returns 2 until savePlaybackState has run.
     */
    public int getRepeatMode(int def) {
        return MusicApplication.getDefaultPrefs().getInt("fm.musicplayer.mp3player.repeatMode", def);
    }

    public boolean getShuffle(boolean def) {
        return MusicApplication.getDefaultPrefs().getBoolean("fm.musicplayer.mp3player.shuffle", def);
    }

    public boolean isPlayingState(boolean def) {
        return MusicApplication.getDefaultPrefs().getBoolean("fm.musicplayer.mp3player.playingState", def);
    }

    public String getSongTitle(String def) {
        return MusicApplication.getDefaultPrefs().getString("fm.musicplayer.mp3player.song_title", def);
    }

    public String getSongArtist(String def) {
        return MusicApplication.getDefaultPrefs().getString("fm.musicplayer.mp3player.song_artist", def);
    }

    /**
     * Song and album ids are stored as longs; a caller passing -1 as def gets -1 back when no id
     * has been saved.
     */
    public long getSongId(long def) {
        return MusicApplication.getDefaultPrefs().getLong("fm.musicplayer.mp3player.song_id", def);
    }

    public long getSongAlbumId(long def) {
        return MusicApplication.getDefaultPrefs().getLong("fm.musicplayer.mp3player.song_album_id", def);
    }

    public String getSongPath(String def) {
        return MusicApplication.getDefaultPrefs().getString("fm.musicplayer.mp3player.song_path", def);
    }

    /**
     * Reads through the shared instance rather than this, from the same default prefs file;
     * AUTO_PAUSE is never written in this class.
     */
    public boolean isAutoPause() {
        return peekInstance().getPrefs().getBoolean("fm.musicplayer.mp3player.AUTO_PAUSE", false);
    }

    /**
     * Writes to the meta prefs, which the getLastSong* getters read; album, year and track number
     * are stored only here, not by savePlaybackState.
     */
    public void saveSong(Song song) {
        SharedPreferences.Editor editor = MusicApplication.getMetaPrefs().edit();
        editor.putString("fm.musicplayer.mp3player.song_title", song.getTitle());
        editor.putString("fm.musicplayer.mp3player.song_artist", song.getArtist());
        editor.putString("fm.musicplayer.mp3player.song_album", song.getAlbum());
        editor.putString("fm.musicplayer.mp3player.song_year", song.getYear());
        editor.putInt("fm.musicplayer.mp3player.song_track_number", song.getTrackNumber());
        editor.putLong("fm.musicplayer.mp3player.song_album_id", song.getAlbumId());
        editor.putString("fm.musicplayer.mp3player.song_path", song.getPath());
        editor.putLong("fm.musicplayer.mp3player.song_id", song.getId());
        editor.apply();
    }


    /**
     * Returns null until saveSong has run; the int and long getters below return 0 in that case.
     */
    public String getLastSongTitle() {
        return MusicApplication.getMetaPrefs().getString("fm.musicplayer.mp3player.song_title", null);
    }

    public String getLastSongArtist() {
        return MusicApplication.getMetaPrefs().getString("fm.musicplayer.mp3player.song_artist", null);
    }

    public String getLastSongAlbum() {
        return MusicApplication.getMetaPrefs().getString("fm.musicplayer.mp3player.song_album", null);
    }

    public String getLastSongPath() {
        return MusicApplication.getMetaPrefs().getString("fm.musicplayer.mp3player.song_path", null);
    }

    public int getLastSongTrackNumber() {
        return MusicApplication.getMetaPrefs().getInt("fm.musicplayer.mp3player.song_track_number", 0);
    }

    public long getLastSongAlbumId() {
        return MusicApplication.getMetaPrefs().getLong("fm.musicplayer.mp3player.song_album_id", 0);
    }

    public long getLastSongId() {
        return MusicApplication.getMetaPrefs().getLong("fm.musicplayer.mp3player.song_id", 0);
    }

    public String getLastSongYear() {
        return MusicApplication.getMetaPrefs().getString("fm.musicplayer.mp3player.song_year", null);
    }

    /////////////////////////////////////
    /// GRID
    /////////////////////////////////////

    public int getAlbumGrid() {
        // Column count for the album grid, 2 until setAlbumGrid stores another value; no range is
        // checked on either side.
        return MusicApplication.getDefaultPrefs().getInt("albumgrid", 2);
    }

    public void setAlbumGrid(int columns) {
        SharedPreferences.Editor editor = MusicApplication.getDefaultPrefs().edit();
        editor.putInt("albumgrid", columns);
        editor.commit();
    }

    public int getArtistGrid() {
        return MusicApplication.getDefaultPrefs().getInt("artistgrid", 2);
    }

    public void setArtistGrid(int columns) {
        SharedPreferences.Editor editor = MusicApplication.getDefaultPrefs().edit();
        editor.putInt("artistgrid", columns);
        editor.commit();
    }

    public int getSongGrid() {
        return MusicApplication.getDefaultPrefs().getInt("songgrid", 2);
    }

    public void setSongGrid(int columns) {
        SharedPreferences.Editor editor = MusicApplication.getDefaultPrefs().edit();
        editor.putInt("songgrid", columns);
        editor.commit();
    }

    /**
     * widgettrack and settings_track default to false, and their setters commit synchronously.
     */
    public boolean isWidgetTrack() {
        return MusicApplication.getDefaultPrefs().getBoolean("widgettrack", false);
    }

    public void setWidgetTrack(boolean track) {
        SharedPreferences.Editor editor = MusicApplication.getDefaultPrefs().edit();
        editor.putBoolean("widgettrack", track);
        editor.commit();
    }

    public boolean isSettingsTrack() {
        return MusicApplication.getDefaultPrefs().getBoolean("settings_track", false);
    }

    public void setSettingsTrack(boolean track) {
        SharedPreferences.Editor editor = MusicApplication.getDefaultPrefs().edit();
        editor.putBoolean("settings_track", track);
        editor.commit();
    }

    /**
     * Returns an integer saved in the named shared prefs
     *
     * @param c      context
     * @param prefs  sharedprefs name
     * @param prefid prefsid
     * @return integer number
     */
    public int getSharedPrefsInt(Context c, String prefs, String prefid) {
        // Opens the prefs file with the given name in private mode rather than the default prefs,
        // and returns 0 if prefid is absent there.
        SharedPreferences sharedPreferences = c.getSharedPreferences(prefs, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(prefid, 0);
    }

    /**
     * Writer paired with getSharedPrefsInt: a value saved under the same prefs and prefid names is
     * what that method returns.
     */
    public void saveSharedPrefsInt(Context c, int saveValue, String prefs, String prefid) {
        SharedPreferences sharedPreferences = c.getSharedPreferences(prefs, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(prefid, saveValue);
        editor.commit();
    }

    ///////////////////////////////////////////////
    // Playlist Id
    //////////////////////////////////////////////
    public void setPlaylistId(long id) {
        SharedPreferences.Editor editor = MusicApplication.getDefaultPrefs().edit();
        editor.putLong("playlistId", id);
        editor.apply();
    }

    /**
     * Returns 0 when no playlist id has been saved.
     */
    public long getPlaylistId() {
        return MusicApplication.getDefaultPrefs().getLong("playlistId", 0);
    }

    /////////////////////////////////////////////
    // Remove Tabs
    ////////////////////////////////////////////
    public void saveRemovedTabs(List<Integer> integerList) {
        // Builds a comma-terminated list, so [2, 5] becomes "2,5," and an empty list becomes the
        // empty string.
        String removedTabs = "";
        for (Integer item : integerList) {
            removedTabs = removedTabs + item + ",";
        }
        SharedPreferences.Editor editor = MusicApplication.getDefaultPrefs().edit();
        editor.putString("removeTablist", removedTabs);
        editor.commit();
    }

    /**
     * StringTokenizer skips the trailing comma, so "2,5," reads back as [2, 5], and an empty or
     * absent value gives an empty list. A token that is not an integer makes Integer.parseInt
     * throw NumberFormatException.
     */
    public ArrayList<Integer> getRemovedTabs() {
        String removedTabs = MusicApplication.getDefaultPrefs().getString("removeTablist", "");
        StringTokenizer tk = new StringTokenizer(removedTabs, ",");
        ArrayList<Integer> tabs = new ArrayList<Integer>();
        while (tk.hasMoreTokens()) {
            tabs.add(Integer.parseInt(tk.nextToken()));
        }
        return tabs;
    }

    //////////////////////////////////////////////
    // Font Type
    //////////////////////////////////////////////

    public void setFontPath(String fontPath) {
        SharedPreferences.Editor editor = MusicApplication.getDefaultPrefs().edit();
        editor.putString("font_path", fontPath);
        editor.commit();
    }

    public String getFontPath() {
        // With no saved font_path, the default is the string form of the Typeface.DEFAULT object
        // rather than a file path.
        return MusicApplication.getDefaultPrefs().getString("font_path", Typeface.DEFAULT.toString());
    }

    public void setSpinnerPosition(int pos) {
        SharedPreferences.Editor editor = MusicApplication.getDefaultPrefs().edit();
        editor.putInt("spinner_position", pos);
        editor.commit();
    }

    /**
     * Returns 0 when setSpinnerPosition has never run.
     */
    public int getSpinnerPosition() {
        return MusicApplication.getDefaultPrefs().getInt("spinner_position", 0);
    }

    public void setPlayingView3(boolean playingView3) {
        SharedPreferences.Editor editor = MusicApplication.getDefaultPrefs().edit();
        editor.putBoolean("isplayingView3", playingView3);
        editor.commit();
    }

    public boolean isPlayingView3() {
        return MusicApplication.getDefaultPrefs().getBoolean("isplayingView3", false);
    }

    public void setNavSettings(boolean navSettings) {
        SharedPreferences.Editor editor = MusicApplication.getDefaultPrefs().edit();
        editor.putBoolean("nav_settings", navSettings);
        editor.commit();
    }

    /**
     * getBoolean yields a primitive that is boxed here, so the result is never null; it is false
     * when nav_settings is unset.
     */
    public Boolean getNavSettings() {
        return MusicApplication.getDefaultPrefs().getBoolean("nav_settings", false);
    }

}
