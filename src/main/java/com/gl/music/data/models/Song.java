/*
 * Immutable song record: every field is final and set only by the constructor. SongLoader.query
 * fills it from MediaStore and SongDatabase.getSongs fills it from a stored row.
 */
package com.gl.music.data.models;

import java.io.Serializable;

/**
 * One audio file of the MediaStore library. Serializable, so a queue can travel in an Intent.
 */
public class Song implements Serializable {

    /**
     * This is the MediaStore audio id. SongDatabase stores it in the unique song_id column, so
     * favourites and recently played songs are matched by it.
     */
    private final long id;
    private final String title;
    private final String artist;
    private final String album;
    private final long albumId;
    /**
     * Kept as text, since both readers fetch it with getString.
     */
    private final String year;
    private final int trackNumber;
    private final long duration;
    /**
     * The file path that MusicService hands to MediaPlayer.setDataSource.
     */
    private final String path;

    public Song(long id, String title, String artist, String album, long albumId, String year,
                int trackNumber, long duration, String path) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.albumId = albumId;
        this.year = year;
        this.trackNumber = trackNumber;
        this.duration = duration;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getYear() {
        return year;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    public long getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }
}
