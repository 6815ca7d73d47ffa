/*
 * Reads and changes favourite status in the SongDatabase named "Favorites". Each call opens its
 * own helper and closes it in finally, so no connection outlives a call. The store is opened with
 * replace on, so adding a song that is already there moves it to the newest place.
 */
package com.gl.music.data;

import android.content.Context;
import android.database.DatabaseUtils;

import com.gl.music.data.models.Song;
import com.gl.music.database.SongDatabase;

import java.util.Collections;

/**
 * The "Favorites" song store: which songs are favourites, and adding or removing one.
 */
public class FavoritesStore {

    private final Context context;

    public FavoritesStore(Context context) {
        this.context = context;
    }

    public boolean isFavorite(long songId) {
        SongDatabase database = open();
        try {
            // A song is a favourite when some row has its song_id; that column is unique, so the
            // count is 0 or 1.
            return DatabaseUtils.queryNumEntries(database.getReadableDatabase(), SongDatabase.TABLE,
                    "song_id = ?", new String[]{String.valueOf(songId)}) > 0;
        } finally {
            database.close();
        }
    }

    public void add(Song song) {
        SongDatabase database = open();
        try {
            database.addSongs(Collections.singletonList(song));
        } finally {
            database.close();
        }
    }

    public void remove(long songId) {
        SongDatabase database = open();
        try {
            database.getWritableDatabase().delete(SongDatabase.TABLE, "song_id = ?", new String[]{String.valueOf(songId)});
        } finally {
            database.close();
        }
    }

    private SongDatabase open() {
        return new SongDatabase(context, "Favorites", true);
    }
}
