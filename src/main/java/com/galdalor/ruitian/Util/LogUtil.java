package com.galdalor.ruitian.Util;

import android.util.Log;

/**
 * Logcat wrapper with the app's tag for one-argument calls.
 */
public class LogUtil {
    private static final String TAG = "ruitian";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
