/*
 * Keeps songs in a one-table SQLite file whose name the caller picks, so favourites and recently
 * played songs share code but not storage. addSongs writes a batch, and getSongs reads it back
 * newest first by ordering on the autoincrement _id. The replace flag decides whether a repeated
 * song overwrites the stored row or is dropped. Callers open a helper, use it and close it
 * themselves.
 */
package com.gl.music.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gl.music.data.models.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * A store of songs in its own SQLite database, named by the caller ("Favorites", "DownloadAlbum",
 * "RecentlyPlayed"). Songs come back newest first.
 */
public class SongDatabase extends SQLiteOpenHelper {

    /**
     * Name of the database MusicService writes each played song to and ArtistSongLoader reads
     * from.
     */
    public static final String RECENTLY_PLAYED = "RecentlyPlayed";
    public static final String TABLE = "songs";

    /**
     * With replace true, adding a song already stored moves it to the newest place; otherwise the
     * stored row is kept.
     */
    private final boolean replace;

    public SongDatabase(Context context, String name, boolean replace) {
        super(context, name, null, 1);
        this.replace = replace;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The unique song_id is what lets insertWithOnConflict find a song already stored.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, song_id INTEGER UNIQUE,"
                + " title TEXT, artist TEXT, album TEXT, album_id INTEGER, year TEXT, track INTEGER,"
                + " duration INTEGER, path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addSongs(List<Song> songs) {
        SQLiteDatabase db = getWritableDatabase();
        // The whole list goes in one transaction. If anything throws before
        // setTransactionSuccessful, none of the batch is kept.
        db.beginTransaction();
        try {
            for (Song song : songs) {
                ContentValues values = new ContentValues();
                values.put("song_id", song.getId());
                values.put("title", song.getTitle());
                values.put("artist", song.getArtist());
                values.put("album", song.getAlbum());
                values.put("album_id", song.getAlbumId());
                values.put("year", song.getYear());
                values.put("track", song.getTrackNumber());
                values.put("duration", song.getDuration());
                values.put("path", song.getPath());
                // Replace deletes the conflicting row and inserts a new one with a higher _id,
                // which moves a re-added song to the newest place. Ignore keeps the old row and
                // its position.
                db.insertWithOnConflict(TABLE, null, values,
                        replace ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * At most limit songs, newest first; a negative limit returns all. where, when not null,
     * selects the rows.
     */
    public List<Song> getSongs(int limit, String where) {
        List<Song> songs = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, where, null, null, null,
                "_id DESC", limit < 0 ? null : String.valueOf(limit))) {
            while (cursor.moveToNext()) {
                // Columns are looked up by name because the null projection returns every column.
                songs.add(new Song(cursor.getLong(cursor.getColumnIndexOrThrow("song_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("title")),
                        cursor.getString(cursor.getColumnIndexOrThrow("artist")),
                        cursor.getString(cursor.getColumnIndexOrThrow("album")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("album_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("year")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("track")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("duration")),
                        cursor.getString(cursor.getColumnIndexOrThrow("path"))));
            }
        }
        return songs;
    }
}
