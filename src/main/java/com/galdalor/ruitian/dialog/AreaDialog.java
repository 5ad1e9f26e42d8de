/*
 * Shows a non-cancellable dialog in the loading_dialog style with a message, a close button that
 * dismisses it, and a submit button whose action the caller supplies through setOnclickListener.
 */
package com.galdalor.ruitian.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galdalor.ruitian.R;

public class AreaDialog extends Dialog {

    private Context mContext;
    private TextView mMessage;
    private View close;
    private View submit;

    public AreaDialog(@NonNull Context context) {
        super(context, R.style.loading_dialog);
        mContext = context;
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_area, null);
        setContentView(view);
        // Touching outside the dialog and the back key are both disabled, so it stays open until
        // dismiss() is called.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        mMessage = (TextView) view.findViewById(R.id.message);
        close = view.findViewById(R.id.close);
        submit = view.findViewById(R.id.submit);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setOnclickListener(View.OnClickListener onclickListener) {
        // Replaces any listener already on submit; none is set by default.
        submit.setOnClickListener(onclickListener);
    }

    public void setTextColor(int textColor) {
        mMessage.setTextColor(textColor);
    }

    /**
     * Schedules dismiss() one second (1000 ms) later on the message view's queue, so the dialog
     * stays visible briefly before it closes.
     */
    public void postDismiss() {
        mMessage.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 1000);
    }

}
