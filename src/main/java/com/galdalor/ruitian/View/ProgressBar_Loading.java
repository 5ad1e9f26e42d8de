/*
 * Keeps one loading dialog in a static field shared by every caller. Each show first dismisses the
 * previous dialog, then builds a new one from the loading layout. dismiss clears it only when the
 * given context is the dialog's own or its unwrapped base, or for any dialog when given null, so
 * one screen does not close another screen's dialog.
 */
package com.galdalor.ruitian.View;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galdalor.ruitian.R;

/**
 * One shared loading dialog with a message. showProgressBar replaces any dialog still open;
 * dismiss closes the dialog if it belongs to the given context.
 */
public class ProgressBar_Loading {

    private static Dialog dialog;

    public static void showProgressBar(Context context, boolean cancelable, String message) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared before the finishing check, so a call from a finishing activity leaves no dialog
        // recorded and later dismiss calls return at once.
        dialog = null;
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_progressbar_loading, null);
        TextView text = (TextView) view.findViewById(R.id.progressbar_loading_text);
        text.setText(message);
        dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.show();
    }

    public static void dismiss(Context context) {
        if (dialog == null) {
            return;
        }
        // The dialog's context can be a wrapper around the caller's, so the unwrapped base is
        // compared too.
        if (context != null && dialog.getContext() != context
                && unwrap(dialog.getContext()) != context) {
            return;
        }
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog = null;
    }

    private static Context unwrap(Context context) {
        // Stops at the first Activity, at a null base, or at a wrapper whose base is itself, so
        // the walk cannot loop forever.
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            Context base = ((android.content.ContextWrapper) context).getBaseContext();
            if (base == null || base == context) {
                break;
            }
            context = base;
        }
        return context;
    }
}
