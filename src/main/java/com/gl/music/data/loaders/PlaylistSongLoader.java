/*
 * Loads the songs of the playlist given at construction through SongLoader.query, sorted by play
 * order.
 */
package com.gl.music.data.loaders;

import android.content.Context;
import android.provider.MediaStore;

import com.gl.music.base.BaseAsyncLoader;
import com.gl.music.data.models.Song;

import java.util.List;

/**
 * The songs of one MediaStore playlist, in play order.
 */
public class PlaylistSongLoader extends BaseAsyncLoader<List<Song>> {

    private final long playlistId;

    public PlaylistSongLoader(Context context, long playlistId) {
        super(context);
        this.playlistId = playlistId;
    }

    @Override
    public List<Song> loadInBackground() {
        // AUDIO_ID is passed as the id column so each Song gets the library's audio id rather than
        // the member row's own id. That audio id is what favourites and playlist inserts use.
        return SongLoader.query(getContext(), MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                MediaStore.Audio.Playlists.Members.AUDIO_ID, null, null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER);
    }
}
