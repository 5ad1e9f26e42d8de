package com.galdalor.ruitian.Util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdalor.ruitian.R;

/**
 * A toast with an icon (success or warning) above the message. A worker thread's toast (a failed
 * request) is shown on the main thread.
 */
public class ClueCustomToast {

    public static void showToast(final Context context, final int iconRes, final String msg) {
        if (context == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(context, iconRes, msg);
                }
            });
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        View view = LayoutInflater.from(app).inflate(R.layout.core_custom_toast, null);
        ((ImageView) view.findViewById(R.id.core_toast_icon)).setImageResource(iconRes);
        ((TextView) view.findViewById(R.id.core_toast_text)).setText(msg);
        Toast toast = new Toast(app);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }
}
