/*
 * Inflates the confirm layout into a dialog with the loading style and wires its two buttons to an
 * optional listener. Each button hands the dialog itself to the listener, which then has to
 * dismiss it; with no listener set, either button just closes the dialog. The int kept by setId
 * lets one listener tell several dialogs apart.
 */
package com.galdalor.ruitian.View;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galdalor.ruitian.R;

/**
 * Confirm dialog with a title, a message and OK / cancel buttons. The id is a value the caller
 * stores before show() and reads back in the click callback.
 */
public class MyDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;
    /**
     * Caller-chosen tag; it stays 0 until setId is called.
     */
    private int id;
    private OnMyDialogClickListener onMyDialogClickListener;

    public MyDialog(Context context) {
        super(context, R.style.loading_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_my_confirm, null);
        titleView = (TextView) view.findViewById(R.id.my_confirm_title);
        messageView = (TextView) view.findViewById(R.id.my_confirm_message);
        view.findViewById(R.id.my_confirm_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be set after the constructor, even
                // after show().
                if (onMyDialogClickListener != null) {
                    onMyDialogClickListener.onTrueClick(MyDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        view.findViewById(R.id.my_confirm_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMyDialogClickListener != null) {
                    onMyDialogClickListener.onFlaseClick(MyDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        setContentView(view);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOnMyDialogClickListener(OnMyDialogClickListener onMyDialogClickListener) {
        this.onMyDialogClickListener = onMyDialogClickListener;
    }

    /**
     * onTrueClick answers the OK button and onFlaseClick the cancel button.
     */
    public interface OnMyDialogClickListener {
        void onTrueClick(MyDialog dialog);

        void onFlaseClick(MyDialog dialog);
    }
}
