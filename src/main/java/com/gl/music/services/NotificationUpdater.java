/*
 * Builds the playback notification from two custom RemoteViews, a large layout and a small one,
 * and fills them with the current title, artist, favourite state and play-state icons. It posts
 * the notification under a fixed tag and id. Artwork and palette colours are fetched by
 * ImageUtils.loadArtwork on the main thread, and the notification is posted only from the artwork
 * callbacks, so nothing appears until the artwork loads or fails. setPendingIntents wires the
 * control buttons on both layouts to MusicService actions.
 */
package com.gl.music.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.gl.music.callbacks.BitmapLoadListener;
import com.gl.music.data.FavoritesStore;
import com.gl.music.misc.utils.ImageUtils;
import com.gl.music.misc.utils.SongMenuHelper;
import com.gl.music.ui.activities.PlayingActivity;
import com.zalbevia.PaletteLoader.PaletteListener;

import fm.musicplayer.mp3player.R;

public class NotificationUpdater {

    /**
     * Posting through this main-looper handler starts artwork loading on the main thread
     * regardless of the calling thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void updateNotification(final MusicService musicService, String action) {

        if (musicService == null)
            return;

        final RemoteViews views = new RemoteViews(musicService.getPackageName(), R.layout.widget);

        final RemoteViews smallviews = new RemoteViews(musicService.getPackageName(), R.layout.small_notification);

        Intent intent = new Intent(musicService, PlayingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
        // updates it with this intent each time.
        final PendingIntent pendingIntent = PendingIntent.getActivity(musicService, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // A new builder and new views are made on every call, so each post replaces the whole
        // notification rather than patching the last one.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(musicService, "MusicPlayerHq")
                .setWhen(System.currentTimeMillis())
                .setCategory(Intent.CATEGORY_APP_MUSIC)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setShowWhen(false)
                .setOnlyAlertOnce(true)
                .setCustomBigContentView(views)
                .setCustomContentView(smallviews)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        views.setOnClickPendingIntent(R.id.item_view, pendingIntent);
        smallviews.setOnClickPendingIntent(R.id.small_item_view, pendingIntent);

        views.setTextViewText(R.id.title, musicService.getTitle());
        views.setTextViewText(R.id.artist, musicService.getArtistName());

        smallviews.setTextViewText(R.id.small_title, musicService.getTitle());
        smallviews.setTextViewText(R.id.small_artist, musicService.getArtistName());

        FavoritesStore favoriteStoreHelper = new FavoritesStore(musicService);
        // Only the large layout carries a favourite button, so only it reflects whether the
        // current song id is stored as a favourite.
        if (favoriteStoreHelper.isFavorite(musicService.getSongId()))
            views.setImageViewResource(R.id.action_favorite, R.drawable.ic_action_favorite);
        else
            views.setImageViewResource(R.id.action_favorite, R.drawable.ic_action_favorite_outline);

        if (musicService.isPlaying()) {
            builder.setSmallIcon(R.drawable.aw_ic_play);

            // An ongoing notification cannot be swiped away, so it is pinned while playing and
            // dismissable once paused.
            builder.setOngoing(true);
        } else {
            builder.setSmallIcon(R.drawable.aw_ic_pause);

            builder.setOngoing(false);
        }

        // The toggle icon is set for play-state and track changes, since both layouts are new.
        if (action.equals("fm.musicplayer.mp3player.PLAYSTATE_CHANGED") || action.equals("fm.musicplayer.mp3player.META_CHANGED")) {
            // The toggle icon reads the shared MediaPlayer directly, while the small icon above
            // uses musicService.isPlaying.
            if (MediaPlayerHolder.getInstance().getMediaPlayer().isPlaying()) {
                views.setImageViewResource(R.id.toggle, R.drawable.aw_ic_play);
                smallviews.setImageViewResource(R.id.small_toggle, R.drawable.aw_ic_play);
            } else {
                views.setImageViewResource(R.id.toggle, R.drawable.aw_ic_pause);
                smallviews.setImageViewResource(R.id.small_toggle, R.drawable.aw_ic_pause);
            }
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ImageUtils.loadArtwork(musicService, 300, 300, musicService.getAlbumName(), musicService.getAlbumId(), new PaletteListener() {
                    @Override
                    public void onPaletteReady(androidx.palette.graphics.Palette palette) {
                        // The first palette colour becomes the background of both layouts, and the
                        // text is forced to white on top of it.
                        int[] paletteColors = SongMenuHelper.getPaletteColors(musicService, palette);

                        views.setInt(R.id.item_view, "setBackgroundColor", paletteColors[0]);
                        views.setInt(R.id.title, "setTextColor", Color.WHITE);
                        views.setInt(R.id.artist, "setTextColor", Color.WHITE);

                        smallviews.setInt(R.id.small_item_view, "setBackgroundColor", paletteColors[0]);
                        smallviews.setInt(R.id.small_title, "setTextColor", Color.WHITE);
                        smallviews.setInt(R.id.small_artist, "setTextColor", Color.WHITE);
                    }
                }, new BitmapLoadListener() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        views.setImageViewBitmap(R.id.artwork, bitmap);
                        smallviews.setImageViewBitmap(R.id.small_artwork, bitmap);

                        // Posting happens here and in onFailed, so both layouts have their artwork
                        // set before the notification is built.
                        postNotification(musicService, builder.build());
                    }

                    @Override
                    public void onFailed(Bitmap bitmap) {
                        views.setImageViewBitmap(R.id.artwork, bitmap);
                        smallviews.setImageViewBitmap(R.id.small_artwork, bitmap);

                        postNotification(musicService, builder.build());
                    }
                });
            }
        });

        // When updateNotification runs on the main thread, the posted runnable cannot start until
        // this method returns, so the click intents are already in both layouts when a callback
        // builds the notification.
        setPendingIntents(views, smallviews, musicService);
    }

    private static void postNotification(MusicService musicService, Notification notification) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(musicService);
        // The fixed tag and id make each post replace the previous notification instead of adding
        // another.
        notificationManager.notify("MusicPlayerHq", 1127, notification);
    }

    private static void setPendingIntents(RemoteViews views, RemoteViews smallviews, MusicService musicService) {

        // All four service intents share request code 0 but carry different actions, so Android
        // keeps them as separate PendingIntents.
        PendingIntent toggleIntent = PendingIntent.getService(musicService, 0, new Intent(musicService, MusicService.class).setAction("fm.musicplayer.mp3player.ACTION_TOGGLE"), 0);

        PendingIntent pendingIntentNext = PendingIntent.getService(musicService, 0, new Intent(musicService, MusicService.class).setAction("fm.musicplayer.mp3player.ACTION_NEXT"), 0);

        PendingIntent pendingIntentPrev = PendingIntent.getService(musicService, 0, new Intent(musicService, MusicService.class).setAction("fm.musicplayer.mp3player.ACTION_PREVIOUS"), 0);

        PendingIntent pendingIntentWidgetFav = PendingIntent.getService(musicService, 0, new Intent(musicService, MusicService.class).setAction("fm.musicplayer.mp3player.widget_fav"), 0);

        views.setOnClickPendingIntent(R.id.toggle, toggleIntent);
        views.setOnClickPendingIntent(R.id.next, pendingIntentNext);
        views.setOnClickPendingIntent(R.id.prev, pendingIntentPrev);
        views.setOnClickPendingIntent(R.id.action_favorite, pendingIntentWidgetFav);

        // The small layout gets only toggle, next and previous; the favourite action is wired on
        // the large layout alone.
        smallviews.setOnClickPendingIntent(R.id.small_toggle, toggleIntent);
        smallviews.setOnClickPendingIntent(R.id.small_next, pendingIntentNext);
        smallviews.setOnClickPendingIntent(R.id.small_prev, pendingIntentPrev);

    }

}
