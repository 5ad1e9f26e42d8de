/*
 * Reads the screen height and the status bar height, both in pixels, from the activity's resources
 * and window.
 */
package com.galdalor.ruitian.Util;

import android.app.Activity;
import android.graphics.Rect;

/**
 * Screen measures.
 */
public class UiTool {

    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // frame.top is 0 before the window is laid out, so the platform dimen status_bar_height is
        // read instead, or 0 if it is absent.
        if (frame.top > 0) {
            return frame.top;
        }
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
