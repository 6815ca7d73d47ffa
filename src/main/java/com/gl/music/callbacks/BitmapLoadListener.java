package com.gl.music.callbacks;

import android.graphics.Bitmap;

/**
 * Receives the artwork of a song, or the fallback bitmap when there is none.
 */
public interface BitmapLoadListener {

    void onLoaded(Bitmap bitmap);

    void onFailed(Bitmap bitmap);
}
