/*
 * Turns MediaStore audio rows into Song objects. loadInBackground queries the whole library with
 * the selection and sort order set beforehand. The static query reads any audio URI, which is how
 * PlaylistSongLoader reuses it with a different id column. Selection and sort fields that were
 * never set stay null, which selects every song in the provider's default order.
 */
package com.gl.music.data.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.gl.music.base.BaseAsyncLoader;
import com.gl.music.data.models.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Songs of MediaStore.Audio.Media matching the selection, in the given sort order.
 */
public class SongLoader extends BaseAsyncLoader<List<Song>> {

    /**
     * These are the shared columns after the id; their order fixes the cursor indexes 1 to 8 read
     * in query.
     */
    static final String[] PROJECTION = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.YEAR,
            MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA};

    private String selection;
    private String[] selectionArgs;
    private String sortOrder;

    public SongLoader(Context context) {
        super(context);
    }

    public void setSelection(String selection, String[] selectionArgs) {
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public List<Song> loadInBackground() {
        return query(getContext(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                selection, selectionArgs, sortOrder);
    }

    /**
     * The songs of a MediaStore audio query; idColumn names the column holding the song id.
     */
    static List<Song> query(Context context, Uri uri, String idColumn, String selection,
                            String[] selectionArgs, String sortOrder) {
        // The id column goes first, so with eight shared columns the projection has nine entries.
        // Every later column sits one index above its place in PROJECTION.
        String[] projection = new String[PROJECTION.length + 1];
        projection[0] = idColumn;
        System.arraycopy(PROJECTION, 0, projection, 1, PROJECTION.length);
        List<Song> songs = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder)) {
            // A null cursor yields an empty list rather than an exception.
            while (cursor != null && cursor.moveToNext()) {
                // Indexes follow the built projection: 4 is the album id, 5 the year as text, 6
                // the track, 7 the duration and 8 the file path.
                songs.add(new Song(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getLong(4), cursor.getString(5), cursor.getInt(6),
                        cursor.getLong(7), cursor.getString(8)));
            }
        }
        return songs;
    }
}
