package com.gl.music.misc.utils;

import android.content.Context;

import java.io.File;

/**
 * The app's own directory on external storage.
 */
public class StorageUtils {

    private static File appDirectory;

    /**
     * Creates the app directory when it is missing; false when it cannot be had.
     */
    public static boolean createAppDirectory(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            return false;
        }
        appDirectory = new File(base, "MusicPlayer");
        return appDirectory.isDirectory() || appDirectory.mkdirs();
    }

    public static File getAppDirectory() {
        return appDirectory;
    }
}
