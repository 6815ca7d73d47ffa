/*
 * Static methods shaped like tag-and-message logging, with variants that also take a Throwable.
 * None of them reads its arguments, so null is accepted for any of them and callers always get the
 * same constant back.
 */
package com.gl.music.misc.utils;

// Logging is disabled: every call does nothing and returns -1.
public class AppLog {

    public static int logError(String TAG, String msg) {
        return -1;
    }

    public static int logErrorWithCause(String TAG, String msg, Throwable tr) {
        return -1;
    }

    public static int logWarning(String TAG, String msg) {
        return  -1;
    }

    public static int logWarningWithCause(String TAG, String msg, Throwable tr) {
        return   -1;
    }

    public static int logInfo(String TAG, String msg) {

        return -1;
    }

    public static int logDebug(String TAG, String msg) {

        return  -1;
    }


}
