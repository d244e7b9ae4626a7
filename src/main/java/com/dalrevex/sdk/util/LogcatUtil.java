/*
 * Writes error and debug messages to the Android log under one fixed tag.
 */
package com.dalrevex.sdk.util;

import android.util.Log;

public class LogcatUtil {
    private static final String TAG = "DalrevexSDK";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
