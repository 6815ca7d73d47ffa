package com.gl.music.misc.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;

import com.gl.music.callbacks.MenuCallback;
import com.gl.music.data.FavoritesStore;
import com.gl.music.data.loaders.PlaylistLoader;
import com.gl.music.data.models.Playlist;
import com.gl.music.data.models.Song;
import com.gl.music.ui.activities.MainActivity;

import fm.musicplayer.mp3player.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The song menu, song search, fonts, theme key and palette colours shared by the list screens.
 */
public class SongMenuHelper {

    private final Context context;

    public SongMenuHelper(Context context) {
        this.context = context;
    }

    /**
     * Creates a folder of that name in the app directory.
     */
    public static boolean createDirectory(String name) {
        File directory = new File(StorageUtils.getAppDirectory(), name);
        return directory.isDirectory() || directory.mkdirs();
    }

    /**
     * The font of that name in assets, or the default face when assets have none.
     */
    public static Typeface loadFont(Context context, String fontName) {
        try {
            if (Arrays.asList(context.getAssets().list("")).contains(fontName)) {
                return Typeface.createFromAsset(context.getAssets(), fontName);
            }
        } catch (IOException ignored) {
        }
        return Typeface.DEFAULT;
    }

    /**
     * Sets the font on every text of the activity's window.
     */
    public static void setCustomFont(Activity activity, String fontName) {
        setFont(activity.getWindow().getDecorView(), loadFont(activity, fontName));
    }

    private static void setFont(View view, Typeface font) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(font);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setFont(group.getChildAt(i), font);
            }
        }
    }

    /**
     * The ATE key of the chosen theme: dark over black, light when neither is set.
     */
    public static String getThemeKey(Context context) {
        PrefsManager prefs = PrefsManager.peekInstance();
        if (prefs.isDarkTheme()) {
            return "dark_theme";
        } else if (prefs.isBlackTheme()) {
            return "black_theme";
        }
        return "light_theme";
    }

    /**
     * [0] a background colour from the palette (the primary colour when it has none), [1] a text
     * colour readable on it.
     */
    public static int[] getPaletteColors(Context context, Palette palette) {
        Palette.Swatch swatch = palette == null ? null : palette.getDarkVibrantSwatch();
        if (swatch == null && palette != null) {
            swatch = palette.getDominantSwatch();
        }
        if (swatch == null) {
            return new int[]{ContextCompat.getColor(context, R.color.colorPrimary), Color.WHITE};
        }
        return new int[]{swatch.getRgb(), swatch.getTitleTextColor()};
    }

    /**
     * The songs whose title, artist or album contains the query, ignoring case.
     */
    public List<Song> searchSongs(List<Song> songs, String query) {
        String needle = query.toLowerCase(Locale.getDefault());
        List<Song> found = new ArrayList<>();
        for (Song song : songs) {
            if (contains(song.getTitle(), needle) || contains(song.getArtist(), needle)
                    || contains(song.getAlbum(), needle)) {
                found.add(song);
            }
        }
        return found;
    }

    private static boolean contains(String text, String needle) {
        return text != null && text.toLowerCase(Locale.getDefault()).contains(needle);
    }

    /**
     * A popup on the row's button: add to or remove from favourites, add to a playlist. The
     * calling screen is refreshed after each change.
     */
    public void showSongMenu(boolean fromQueue, final MenuCallback callback, final MainActivity activity,
                             View anchor, Context context, final Song song) {
        final FavoritesStore favorites = new FavoritesStore(context);
        final boolean favorite = favorites.isFavorite(song.getId());
        PopupMenu popupMenu = new PopupMenu(activity, anchor);
        popupMenu.getMenu().add(Menu.NONE, R.id.action_favorite, Menu.NONE,
                favorite ? R.string.remove_favorite : R.string.add_favorite);
        popupMenu.getMenu().add(Menu.NONE, R.id.action_add_to_playlist, Menu.NONE, R.string.add_to_playlist);
        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_favorite) {
                if (favorite) {
                    favorites.remove(song.getId());
                } else {
                    favorites.add(song);
                }
                callback.onRefresh();
            } else {
                showPlaylistChooser(activity, callback, song);
            }
            return true;
        });
        popupMenu.show();
    }

    private void showPlaylistChooser(final Activity activity, final MenuCallback callback, final Song song) {
        final List<Playlist> playlists = new PlaylistLoader(activity).loadInBackground();
        String[] names = new String[playlists.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = playlists.get(i).getName();
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.add_to_playlist)
                .setItems(names, (dialog, which) -> {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, song.getId());
                    activity.getContentResolver().insert(MediaStore.Audio.Playlists.Members.getContentUri("external",
                            playlists.get(which).getId()), values);
                    callback.onRefresh();
                })
                .show();
    }
}
