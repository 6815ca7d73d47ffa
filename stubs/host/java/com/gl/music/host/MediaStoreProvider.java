// Host-side stand-in for Android's MediaStore provider (authority "media") used for Robolectric runs, over SQLite.
package com.gl.music.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * Serves content://media/external/audio/{media[/#], playlists[/#], playlists/#/members, albumart[/#]}
 * from an SQLite database ("mediastore-standin.db"). Register with
 * {@code Robolectric.setupContentProvider(MediaStoreProvider.class, "media")}.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final Uri AUDIO_URI = Uri.parse("content://media/external/audio/media");
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    private static final int AUDIO = 1, AUDIO_ID = 2, PLAYLISTS = 3, PLAYLIST_ID = 4, MEMBERS = 5,
            ALBUM_ART = 6, ALBUM_ART_ID = 7;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "external/audio/media", AUDIO);
        MATCHER.addURI("media", "external/audio/media/#", AUDIO_ID);
        MATCHER.addURI("media", "external/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "external/audio/playlists/#", PLAYLIST_ID);
        MATCHER.addURI("media", "external/audio/playlists/#/members", MEMBERS);
        MATCHER.addURI("media", "external/audio/albumart", ALBUM_ART);
        MATCHER.addURI("media", "external/audio/albumart/#", ALBUM_ART_ID);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "mediastore-standin.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Only these columns exist, while Android's MediaStore audio rows also have
                // columns such as mime_type, _size and _display_name, so a projection naming them
                // fails here with an SQLite error.
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                        + " title_key TEXT, artist TEXT, album TEXT, album_id INTEGER, year INTEGER, track INTEGER,"
                        + " duration INTEGER, date_added INTEGER, date_modified INTEGER, is_music INTEGER DEFAULT 1)");
                db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                        + " date_added INTEGER, date_modified INTEGER)");
                db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER,"
                        + " audio_id INTEGER, play_order INTEGER)");
                db.execSQL("CREATE TABLE album_art (album_id INTEGER PRIMARY KEY, _data TEXT)");
                db.execSQL("CREATE VIEW members_view AS SELECT m._id AS _id, m.playlist_id AS playlist_id,"
                        + " m.audio_id AS audio_id, m.play_order AS play_order, a._data AS _data, a.title AS title,"
                        + " a.title_key AS title_key, a.artist AS artist, a.album AS album, a.album_id AS album_id,"
                        + " a.year AS year, a.track AS track, a.duration AS duration, a.date_added AS date_added,"
                        + " a.date_modified AS date_modified, a.is_music AS is_music"
                        + " FROM members m JOIN audio a ON a._id = m.audio_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** Table plus the row restriction implied by the URI, combined with the caller's selection. */
    private static final class Target {
        final String table;
        final String where;
        final String[] args;

        Target(String table, String key, String value, String selection, String[] selectionArgs) {
            this.table = table;
            if (key == null) {
                where = selection;
                args = selectionArgs;
            } else {
                where = TextUtils.isEmpty(selection) ? key + "=?" : key + "=? AND (" + selection + ")";
                int n = selectionArgs == null ? 0 : selectionArgs.length;
                args = new String[n + 1];
                args[0] = value;
                if (n > 0) System.arraycopy(selectionArgs, 0, args, 1, n);
            }
        }
    }

    private static Target target(Uri uri, String selection, String[] selectionArgs) {
        switch (MATCHER.match(uri)) {
            case AUDIO: return new Target("audio", null, null, selection, selectionArgs);
            case AUDIO_ID: return new Target("audio", "_id", uri.getLastPathSegment(), selection, selectionArgs);
            case PLAYLISTS: return new Target("playlists", null, null, selection, selectionArgs);
            case PLAYLIST_ID:
                return new Target("playlists", "_id", uri.getLastPathSegment(), selection, selectionArgs);
            case MEMBERS:
                return new Target("members", "playlist_id", uri.getPathSegments().get(3), selection, selectionArgs);
            case ALBUM_ART: return new Target("album_art", null, null, selection, selectionArgs);
            case ALBUM_ART_ID:
                return new Target("album_art", "album_id", uri.getLastPathSegment(), selection, selectionArgs);
            default: throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target t = target(uri, selection, selectionArgs);
        boolean members = MATCHER.match(uri) == MEMBERS;
        if (members && TextUtils.isEmpty(sortOrder)) sortOrder = "play_order";
        Cursor c = helper.getReadableDatabase().query(members ? "members_view" : t.table, projection, t.where,
                t.args, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        long now = System.currentTimeMillis() / 1000;
        long id;
        switch (MATCHER.match(uri)) {
            case AUDIO:
                if (!v.containsKey("title_key") && v.getAsString("title") != null) {
                    // title_key here is the title lower-cased in the root locale, whereas
                    // Android's MediaStore stores a collation key made by MediaStore.Audio.keyFor.
                    v.put("title_key", v.getAsString("title").toLowerCase(Locale.ROOT));
                }
                if (!v.containsKey("album_id")) v.put("album_id", albumId(db, v.getAsString("album")));
                id = db.insertOrThrow("audio", null, v);
                break;
            case PLAYLISTS:
                if (!v.containsKey("date_added")) v.put("date_added", now);
                if (!v.containsKey("date_modified")) v.put("date_modified", now);
                id = db.insertOrThrow("playlists", null, v);
                break;
            case MEMBERS:
                String playlistId = uri.getPathSegments().get(3);
                v.put("playlist_id", Long.parseLong(playlistId));
                if (!v.containsKey("play_order")) {
                    v.put("play_order", DatabaseUtils.longForQuery(db,
                            "SELECT COUNT(*) FROM members WHERE playlist_id=?", new String[] {playlistId}));
                }
                id = db.insertOrThrow("members", null, v);
                break;
            case ALBUM_ART:
                db.insertWithOnConflict("album_art", null, v, SQLiteDatabase.CONFLICT_REPLACE);
                id = v.getAsLong("album_id");
                break;
            default:
                throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    /** Same id for the same album name (null albums share one id too), else max(album_id)+1. */
    private static long albumId(SQLiteDatabase db, String album) {
        Cursor c = album == null
                ? db.rawQuery("SELECT album_id FROM audio WHERE album IS NULL LIMIT 1", null)
                : db.rawQuery("SELECT album_id FROM audio WHERE album=? LIMIT 1", new String[] {album});
        try {
            if (c.moveToFirst() && !c.isNull(0)) return c.getLong(0);
        } finally {
            c.close();
        }
        return DatabaseUtils.longForQuery(db, "SELECT COALESCE(MAX(album_id), 0) + 1 FROM audio", null);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = target(uri, selection, selectionArgs);
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        if (t.table.equals("playlists") && !v.containsKey("date_modified")) {
            v.put("date_modified", System.currentTimeMillis() / 1000);
        }
        if (t.table.equals("audio") && v.getAsString("title") != null && !v.containsKey("title_key")) {
            v.put("title_key", v.getAsString("title").toLowerCase(Locale.ROOT));
        }
        int n = helper.getWritableDatabase().update(t.table, v, t.where, t.args);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = target(uri, selection, selectionArgs);
        int n = helper.getWritableDatabase().delete(t.table, t.where, t.args);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    /** Closes the database; tests may call it from @After to avoid leaked-connection warnings. */
    @Override
    public void shutdown() {
        helper.close();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only album art URIs open a file here, whereas Android's MediaStore also opens the audio
        // files behind its media URIs.
        if (MATCHER.match(uri) != ALBUM_ART_ID) throw new FileNotFoundException("No file for " + uri);
        String path = null;
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT _data FROM album_art WHERE album_id=?",
                new String[] {uri.getLastPathSegment()});
        try {
            if (c.moveToFirst()) path = c.getString(0);
        } finally {
            c.close();
        }
        if (path == null || !new File(path).isFile()) throw new FileNotFoundException("No album art for " + uri);
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * Loads songs from a tab-separated file (path, title, artist, album, year, duration ms, date added
     * in unix seconds, optional album-art path relative to the file's folder) through the content
     * resolver, and registers each path's duration with Robolectric's MediaPlayer.
     */
    public static void load(Context context, File songsTsv) {
        File dir = songsTsv.getAbsoluteFile().getParentFile();
        try (BufferedReader in = new BufferedReader(new FileReader(songsTsv))) {
            String line;
            int lineNo = 0;
            while ((line = in.readLine()) != null) {
                lineNo++;
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                String[] f = line.split("\t", -1);
                if (f.length < 7) throw new IllegalArgumentException(songsTsv + ":" + lineNo + ": too few columns");
                long durationMs = Long.parseLong(f[5].trim());
                long dateAdded = Long.parseLong(f[6].trim());
                ContentValues v = new ContentValues();
                v.put("_data", f[0]);
                v.put("title", f[1]);
                v.put("artist", f[2]);
                v.put("album", f[3]);
                v.put("year", Integer.parseInt(f[4].trim()));
                v.put("duration", durationMs);
                v.put("date_added", dateAdded);
                v.put("date_modified", dateAdded);
                v.put("track", lineNo);
                Uri row = context.getContentResolver().insert(AUDIO_URI, v);
                if (f.length > 7 && !f[7].trim().isEmpty()) {
                    File art = new File(f[7].trim());
                    if (!art.isAbsolute()) art = new File(dir, f[7].trim());
                    long albumId;
                    try (Cursor c = context.getContentResolver().query(row, new String[] {"album_id"},
                            null, null, null)) {
                        c.moveToFirst();
                        albumId = c.getLong(0);
                    }
                    ContentValues a = new ContentValues();
                    a.put("album_id", albumId);
                    a.put("_data", art.getAbsolutePath());
                    context.getContentResolver().insert(ALBUM_ART_URI, a);
                }
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f[0]),
                        new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + songsTsv, e);
        }
    }
}
