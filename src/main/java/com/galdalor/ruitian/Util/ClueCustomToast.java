package com.galdalor.ruitian.Util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdalor.ruitian.R;

/**
 * A toast with an icon (success or warning) above the message.
 */
public class ClueCustomToast {

    public static void showToast(Context context, int iconRes, String msg) {
        if (context == null) {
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
