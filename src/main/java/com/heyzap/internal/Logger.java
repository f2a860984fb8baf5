/*
 * Writes debug and info messages to Android's log, all under one fixed tag.
 */
package com.heyzap.internal;

import android.util.Log;

public class Logger {

    private static final String TAG = "AdFetch";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
