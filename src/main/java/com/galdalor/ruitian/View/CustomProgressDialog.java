/*
 * Builds a loading dialog from the shared spinner layout and the loading style, with a text line
 * that callers fill through setMessage; instances come only from createDialog.
 */
package com.galdalor.ruitian.View;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galdalor.ruitian.R;

/**
 * Loading dialog with a spinner and a message, built by createDialog.
 */
public class CustomProgressDialog extends Dialog {

    private TextView messageView;

    private CustomProgressDialog(Context context) {
        super(context, R.style.loading_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_progressbar_loading, null);
        messageView = (TextView) view.findViewById(R.id.progressbar_loading_text);
        setContentView(view);
        // Tapping outside does not close it, but the back key still can, since cancelable keeps
        // the Dialog default.
        setCanceledOnTouchOutside(false);
    }

    public static CustomProgressDialog createDialog(Context context) {
        return new CustomProgressDialog(context);
    }

    /**
     * Returns this so setMessage can be chained straight after createDialog.
     */
    public CustomProgressDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }
}
