package com.gl.music.callbacks;

/**
 * Called after a playlist dialog changed the playlists.
 */
public interface PlaylistRefreshCallback {

    void onRefresh();
}
