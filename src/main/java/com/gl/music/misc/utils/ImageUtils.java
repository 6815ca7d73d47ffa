package com.gl.music.misc.utils;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.gl.music.callbacks.BitmapLoadListener;
import com.zalbevia.PaletteLoader.PaletteListener;
import com.zalbevia.PaletteRequestBuilder;

import fm.musicplayer.mp3player.R;

/**
 * Album artwork from MediaStore, and bitmap scaling.
 */
public class ImageUtils {

    public static Uri getAlbumArtUri(long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    /**
     * Loads the album's art at the given size. The palette goes to paletteListener, keyed by the
     * album name; then exactly one of onLoaded, or onFailed with the launcher icon, is called.
     */
    @SuppressWarnings("unchecked")
    public static void loadArtwork(final Context context, int width, int height, String albumName, long albumId,
                                   PaletteListener paletteListener, final BitmapLoadListener listener) {
        Glide.with(context.getApplicationContext())
                .load(getAlbumArtUri(albumId))
                .asBitmap()
                .listener(PaletteRequestBuilder.forKey(albumName).withListener(paletteListener))
                .into(new SimpleTarget<Bitmap>(width, height) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        listener.onLoaded(bitmap);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        listener.onFailed(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
                    }
                });
    }

    /**
     * A mutable copy scaled to the given width, keeping the aspect ratio; null for no bitmap.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width) {
        if (bitmap == null || width <= 0) {
            return null;
        }
        int height = Math.max(1, Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
    }
}
