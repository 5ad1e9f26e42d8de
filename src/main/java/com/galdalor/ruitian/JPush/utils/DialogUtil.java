/*
 * Shows and hides one loading dialog per context. The dialog is built on the first show and then
 * reused, so later calls only change its message.
 */
package com.galdalor.ruitian.JPush.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DialogUtil {

    private Context context;
    private LoadingDialog mLoadingDialog;

    public DialogUtil(Context context) {
        this.context = context;
    }

    public void show(String message) {
        LoadingDialog dialog = mLoadingDialog;
        if (dialog == null) {
            int width = getScreenWidth(context);
            // The width is 30% of the screen, so a 1080 px screen gives 324 px. A height of 0
            // leaves the window's own height in place.
            dialog = new LoadingDialog(context, (int) (width * 0.3), 0);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            mLoadingDialog = dialog;
        }
        dialog.setMessage(message);
        dialog.show();
    }

    public void dismiss() {
        // Calling this before any show does nothing.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }
}
