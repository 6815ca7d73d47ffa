package com.gl.music.data.loaders;

import android.content.Context;

import com.gl.music.base.BaseAsyncLoader;
import com.gl.music.data.models.Song;
import com.gl.music.database.SongDatabase;

import java.util.List;

/**
 * The songs MusicService recorded as played, newest first, at most limit of them.
 */
public class ArtistSongLoader extends BaseAsyncLoader<List<Song>> {

    private final String storeName;
    private final int limit;

    public ArtistSongLoader(Context context, int limit) {
        this(context, SongDatabase.RECENTLY_PLAYED, limit);
    }

    /**
     * Reads the SongDatabase of the given name instead.
     */
    protected ArtistSongLoader(Context context, String storeName, int limit) {
        super(context);
        this.storeName = storeName;
        this.limit = limit;
    }

    @Override
    public List<Song> loadInBackground() {
        SongDatabase database = new SongDatabase(getContext(), storeName, true);
        try {
            return database.getSongs(limit, null);
        } finally {
            database.close();
        }
    }
}
