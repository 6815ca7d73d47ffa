/*
 * Lazily creates one holder on the first getInstance call and returns it afterwards, so callers
 * share the single MediaPlayer built in its constructor.
 */
package com.gl.music.services;

import android.media.MediaPlayer;

public class MediaPlayerHolder {

    private static MediaPlayerHolder instance;
    private MediaPlayer mediaPlayer;

    protected MediaPlayerHolder() {
        mediaPlayer = new MediaPlayer();
    }

    public static MediaPlayerHolder getInstance() {
        if (instance == null) {
            instance = new MediaPlayerHolder();
        }

        return instance;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }
}
