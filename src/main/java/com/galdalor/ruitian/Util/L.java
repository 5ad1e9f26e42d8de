/*
 * Writes messages to logcat at error, info or debug level, under the fixed tag unless a tag is
 * given. String.valueOf turns a null message into the text "null".
 */
package com.galdalor.ruitian.Util;

import android.util.Log;

/**
 * Short logcat wrapper.
 */
public class L {
    private static final String TAG = "ruitian";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
