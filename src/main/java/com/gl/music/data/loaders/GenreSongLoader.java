package com.gl.music.data.loaders;

import android.content.Context;

/**
 * The favourite songs, newest first; a limit of -1 gives all of them.
 */
public class GenreSongLoader extends ArtistSongLoader {

    public GenreSongLoader(Context context, int limit) {
        super(context, "Favorites", limit);
    }
}
