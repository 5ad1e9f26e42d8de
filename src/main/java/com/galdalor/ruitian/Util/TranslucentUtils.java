/*
 * Sets the status bar to R.color.core_status_bar; below Lollipop nothing happens, because
 * setStatusBarColor only exists from that level.
 */
package com.galdalor.ruitian.Util;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.galdalor.ruitian.R;

/**
 * Colours the status bar with the app's title colour.
 */
public class TranslucentUtils {

    public static void setColor(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.core_status_bar));
        }
    }
}
