package com.gl.music.base;

import android.content.Context;

/** Base loader that keeps the loaded data and releases it when it is replaced or reset. */
public abstract class BaseAsyncLoader<T> extends androidx.loader.content.AsyncTaskLoader<T> {

    protected T data;

    public BaseAsyncLoader(final Context context) {
        super(context);
    }

    /*
     * Called when there is new data to deliver to the client. The
     * super class will take care of delivering it; the implementation
     * here just adds a little more logic.
     */
    @Override
    public void deliverResult(T data) {
        // When isReset() is true, the incoming data is released and not kept.
        if (isReset()) {
            if (data != null) {
                releaseResources(data);
            }
            return;
        }
        T oldData = this.data;
        this.data = data;

        if (isStarted()) {
            super.deliverResult(data);
        }

        // Old data is released last, after the new data has replaced it, unless it is the same data.
        if (oldData != null && oldData != data) {
            releaseResources(oldData);
        }
    }

    /*
        Handles a request to start the Loader.
    */
    @Override
    protected void onStartLoading() {
        // Data already held is redelivered before any new load.
        if (data != null) {
            deliverResult(data);
        }

        // A new load starts when takeContentChanged() is true or nothing is held yet.
        if (takeContentChanged() || data == null) {
            forceLoad();
        }
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    /**
     * Handles a request to cancel a load.
     */
    @Override
    public void onCanceled(T data) {
        super.onCanceled(data);

        // Data from a cancelled load is released after the superclass has handled it.
        releaseResources(data);
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        super.onReset();

        /* Ensure the loader is stopped */
        onStopLoading();

        // Clearing data here makes the next start load afresh, because onStartLoading() loads whenever data is
        // null.
        if (data != null) {
            releaseResources(data);
            data = null;
        }
    }

    /**
     * Helper function to take care of releasing resources associated with an
     * actively loaded data set.
     */
    protected void releaseResources(T data) {
    }
}
