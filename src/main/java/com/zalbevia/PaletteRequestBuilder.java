package com.zalbevia;

import android.graphics.Bitmap;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Glide request listener that generates a palette from the loaded bitmap and updates views.
 * Takes the bitmap from the resource if it is a {@link Bitmap} or a Glide bitmap drawable,
 * otherwise from a target that is a {@link BitmapProvider}.
 */
public class PaletteRequestBuilder<ModelType, TranscodeType> extends PaletteLoader implements RequestListener<ModelType, TranscodeType> {

    /**
     * Lets a Glide target supply the bitmap when the loaded resource is neither a Bitmap nor a
     * bitmap drawable.
     */
    public interface BitmapProvider {
        public Bitmap getBitmap();
    }

    /* Glide listener that the callbacks are passed on to */
    protected RequestListener<ModelType, TranscodeType> delegate;

    /**
     * Overridden so the public call returns this builder type for chaining.
     */
    @Override
    public PaletteLoader addListener(PaletteListener listener) {
        return withListener(listener);
    }

    protected PaletteRequestBuilder() {
    }

    public PaletteRequestBuilder<ModelType, TranscodeType> withListener(PaletteListener listener) {
        super.addListener(listener);
        return this;
    }

    /**
     * Failures are only passed on. Without a delegate this returns false.
     */
    @Override
    public boolean onException(Exception e, ModelType model,
                                                   Target<TranscodeType> target,
                                                   boolean isFirstResource) {
        return delegate != null && delegate.onException(e, model, target, isFirstResource);
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean onResourceReady(TranscodeType resource, ModelType model,
                                                   Target<TranscodeType> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
        // The delegate is called first and its result is returned unchanged. The palette is
        // generated whatever the delegate returns.
        boolean handled = delegate != null && delegate.onResourceReady(resource, model, target, isFromMemoryCache, isFirstResource);

        /* Try to find the bitmap */
        Bitmap bitmap = null;

        // The resource itself is checked first. The target is asked only when the resource holds
        // no bitmap.
        if(resource instanceof Bitmap) {
            bitmap = (Bitmap) resource;
        } else if(resource instanceof com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable) {
            bitmap = ((com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable) resource).getBitmap();
        } else if(target instanceof BitmapProvider) {
            bitmap = ((BitmapProvider) target).getBitmap();
        }

        // When no bitmap is found, no palette is generated and listeners are never called.
        if(bitmap != null) {
            generatePalette(bitmap);
        }

        return handled;
    }

    /**
     * The key selects the shared cache entry. A null key turns caching off for this request.
     */
    public static PaletteRequestBuilder forKey(String key) {
        PaletteRequestBuilder builder = new PaletteRequestBuilder();
        builder.key = key;
        return builder;
    }
}
