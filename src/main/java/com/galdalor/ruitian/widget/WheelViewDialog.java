package com.galdalor.ruitian.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;

public class WheelViewDialog extends DialogFragment {

    private OnDissmiss onDissmiss;

    private boolean dissmissNotified;

    /**
     * The view is kept only in a field; the arguments Bundle stays empty.
     */
    public static WheelViewDialog newInstance(View showView) {
        Bundle args = new Bundle();
        WheelViewDialog fragment = new WheelViewDialog();
        fragment.setShowView(showView);
        fragment.setArguments(args);
        return fragment;
    }

    private View showView;

    private void setShowView(View showView) {
        this.showView = showView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored by the system (a turn of the phone), the fragment has lost its view: it
        // closes instead of showing an empty dialog, and a tap on the screen opens a new one.
        if (showView == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Uses the view passed to newInstance as the whole dialog content.
        builder.setView(showView);
        Dialog dialog = builder.create();
        return dialog;
    }

    @Override
    public void dismiss() {
        // The listener is optional and runs before the dialog is removed.
        if (onDissmiss != null) {
            dissmissNotified = true;
            onDissmiss.dissmiss();
        }
        super.dismiss();
    }

    @Override
    public void onDestroyView() {
        // Notifying here makes the listener run even when the view is destroyed without
        // an explicit dismiss.
        if (onDissmiss != null && !dissmissNotified) {
            onDissmiss.dissmiss();
        }
        super.onDestroyView();
    }

    public interface OnDissmiss {
        void dissmiss();
    }

    public void setOnDissmiss(OnDissmiss onDissmiss) {
        this.onDissmiss = onDissmiss;
    }
}
