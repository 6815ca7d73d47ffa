/*
 * Plain mutable holder that PlaylistLoader fills with a playlist's id and name through its
 * setters.
 */
package com.gl.music.data.models;

/**
 * A MediaStore playlist: its id and name.
 */
public class Playlist {

    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
