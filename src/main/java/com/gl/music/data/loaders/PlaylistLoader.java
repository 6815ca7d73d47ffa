/*
 * Reads the id and name of every MediaStore playlist into Playlist objects, in the order given to
 * setSortOrder before loading.
 */
package com.gl.music.data.loaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.gl.music.base.BaseAsyncLoader;
import com.gl.music.data.models.Playlist;

import java.util.ArrayList;
import java.util.List;

/**
 * The playlists of MediaStore.Audio.Playlists in the given sort order.
 */
public class PlaylistLoader extends BaseAsyncLoader<List<Playlist>> {

    /**
     * Stays null until setSortOrder is called, which leaves the order to the provider's default.
     */
    private String sortOrder;

    public PlaylistLoader(Context context) {
        super(context);
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public List<Playlist> loadInBackground() {
        List<Playlist> playlists = new ArrayList<>();
        try (Cursor cursor = getContext().getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME}, null, null, sortOrder)) {
            // A null cursor ends the loop at once, so a failed query gives an empty list.
            while (cursor != null && cursor.moveToNext()) {
                Playlist playlist = new Playlist();
                // Indexes 0 and 1 follow the projection: id, then name.
                playlist.setId(cursor.getLong(0));
                playlist.setName(cursor.getString(1));
                playlists.add(playlist);
            }
        }
        return playlists;
    }
}
