/*
 * Thin wrappers over android.util.Log: `log` writes at debug level with the caller's tag, and
 * `print` writes at info level with a fixed tag.
 */
package com.belsanix.client.util;

import android.util.Log;

/**
 * 日志
 */
public final class Logger {

    private static final String TAG = "lmgc";

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void print(String msg) {
        Log.i(TAG, msg);
    }
}
