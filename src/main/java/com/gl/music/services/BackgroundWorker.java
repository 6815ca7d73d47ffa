/*
 * Runs posted Runnables one after another on a single low-priority background thread shared by the
 * whole process; the thread is started on the first post, and its Handler is created once and
 * reused.
 */
package com.gl.music.services;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

public class BackgroundWorker {

    private static BackgroundWorker instance = new BackgroundWorker();

    public static BackgroundWorker getInstance() {
        return instance;
    }

    private BackgroundWorker() {
        // Set before the thread is started; the HandlerThread applies the lowest priority again when it runs.
        thread.setPriority(Thread.MIN_PRIORITY);
    }

    private HandlerThread thread = new HandlerThread("mphq", Process.THREAD_PRIORITY_LOWEST);
    private Handler handler;

    public void post(Runnable runnable) {
        getHandler().post(runnable);
    }

    /**
     * getLooper waits until the started thread has prepared its looper, so the Handler is built on
     * a ready looper.
     */
    private Handler getHandler() {
        if (!thread.isAlive())
            thread.start();

        if (handler == null)
            handler = new Handler(thread.getLooper());
        return handler;
    }

}
