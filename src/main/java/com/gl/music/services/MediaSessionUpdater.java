/*
 * Publishes playback state and track metadata to a MediaSessionCompat, but only for the
 * play-state-changed and meta-changed actions; any other action leaves the session alone. The
 * playback state is set immediately. The text metadata waits in a builder until
 * ImageUtils.loadArtwork reports a bitmap on the main thread, so the session's metadata changes
 * only when an artwork callback fires.
 */
package com.gl.music.services;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.gl.music.callbacks.BitmapLoadListener;
import com.gl.music.misc.utils.ImageUtils;
import com.zalbevia.PaletteLoader.PaletteListener;

public class MediaSessionUpdater {
    /**
     * Posting through this main-looper handler makes loadArtwork start on the main thread,
     * whichever thread calls updateMediaSession.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void updateMediaSession(final MediaSessionCompat mediaSession, final MusicService musicService, String action) {

        if (musicService == null)
            return;

        final MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();

        if (action.equals("fm.musicplayer.mp3player.PLAYSTATE_CHANGED") || action.equals("fm.musicplayer.mp3player.META_CHANGED")) {
            // Playing versus paused comes from the shared MediaPlayer, while the position, title
            // and other fields come from the service.
            int playState = MediaPlayerHolder.getInstance().getMediaPlayer().isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
            // The speed of 1 lets controllers advance the shown position from this snapshot while
            // playing.
            mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                    .setState(playState, musicService.getPosition(), 1)
                    .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_PLAY_PAUSE)
                    .build());

            builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, musicService.getTitle())
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, musicService.getDuration())
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, musicService.getArtistName())
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, musicService.getAlbumName());

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ImageUtils.loadArtwork(musicService, 300, 300, musicService.getAlbumName(), musicService.getAlbumId(), new PaletteListener() {
                        @Override
                        public void onPaletteReady(androidx.palette.graphics.Palette palette) {
                        }
                    }, new BitmapLoadListener() {
                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
                            mediaSession.setMetadata(builder.build());
                        }

                        @Override
                        public void onFailed(Bitmap bitmap) {
                            // The failed path also publishes, with whatever bitmap the loader
                            // supplies, so the title and artist reach the session even without
                            // artwork.
                            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
                            mediaSession.setMetadata(builder.build());
                        }
                    });
                }
            });
        }
    }
}
