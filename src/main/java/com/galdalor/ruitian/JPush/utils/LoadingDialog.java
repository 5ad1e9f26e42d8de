/*
 * A centered loading dialog that inflates a layout with a message text view and sizes its window
 * from the constructor's width and height.
 */
package com.galdalor.ruitian.JPush.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galdalor.ruitian.R;

public class LoadingDialog extends Dialog {

    private static int default_width = 160; //默认宽度
    private static int default_height = 120;//默认高度

    private TextView mMessage;

    public LoadingDialog(Context context) {
        // Without a size, the dialog uses the static defaults of 160 by 120.
        this(context, default_width, default_height);
    }

    public LoadingDialog(Context context, int width, int height) {
        super(context, R.style.loading_dialog);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        mMessage = (TextView) view.findViewById(R.id.message);
        setContentView(view);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = width;
        params.alpha = 1f;
        // A height of 0 keeps the window's existing height, so callers can pass 0 to set only the
        // width.
        if (height != 0) {
            params.height = height;
        }
        window.setAttributes(params);
    }

    public void setMessage(String message) {
        // The message view is null when the layout has no view with the id message, and then the
        // text is skipped.
        if (mMessage != null) {
            mMessage.setText(message);
        }
    }
}
