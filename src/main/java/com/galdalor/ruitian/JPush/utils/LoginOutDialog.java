/*
 * A dialog that cannot be cancelled, with a message text and a submit view. Callers attach a click
 * listener to submit, show the dialog with a message, and then call one of the dismiss helpers.
 * Each helper sets the status text and closes the dialog one second later through postDismiss.
 */
package com.galdalor.ruitian.JPush.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galdalor.ruitian.R;

public class LoginOutDialog extends Dialog {

    private Context mContext;
    private TextView mMessage;
    private View submit;

    public LoginOutDialog(@NonNull Context context) {
        super(context, R.style.loading_dialog);
        mContext = context;
        View root = LayoutInflater.from(mContext).inflate(R.layout.loginout_dialog, null);
        setContentView(root);
        // Back presses and touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        mMessage = (TextView) root.findViewById(R.id.message);
        submit = root.findViewById(R.id.submit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setOnclickListener(View.OnClickListener onclickListener) {
        submit.setOnClickListener(onclickListener);
    }

    public void show(String msg) {
        // The dialog is shown before the text is set, so the new text appears on the dialog that
        // is already visible.
        super.show();
        if (mMessage != null) {
            mMessage.setText(msg);
        }
    }

    public void setTextColor(int color) {
        mMessage.setTextColor(color);
    }

    /**
     * 消失
     */
    public void succedDismiss() {
        mMessage.setText("加载成功");
        // Unlike errorDismiss and dismiss(String), this also shows the dialog, so the success text
        // is seen even if the dialog was hidden.
        show();
        postDismiss();
    }

    /**
     * 消失
     */
    public void errorDismiss() {
        mMessage.setText("加载失败");
        postDismiss();
    }

    /**
     * loading消失
     */
    public void dismiss(String s) {
        mMessage.setText(s);
        postDismiss();
    }

    /**
     * 一秒后关闭对话框
     */
    public void postDismiss() {
        // The delay is posted to the message view's queue. The call inside is the Dialog's own
        // dismiss, not dismiss(String).
        mMessage.postDelayed(new Runnable() {

            @Override
            public void run() {
                dismiss();
            }
        }, 1000);
    }

}
