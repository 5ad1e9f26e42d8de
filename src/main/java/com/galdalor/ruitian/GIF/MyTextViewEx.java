package com.galdalor.ruitian.GIF;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galdalor.ruitian.Util.FaceUtil;

/**
 * Chat bubble text: insertGif shows the message with its emoji codes drawn as still pictures at
 * the text's size.
 */
public class MyTextViewEx extends TextView {

    public MyTextViewEx(Context context) {
        super(context);
    }

    public MyTextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTextViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void insertGif(String content) {
        float sizeSp = getTextSize() / getResources().getDisplayMetrics().scaledDensity;
        if (sizeSp <= 0) {
            sizeSp = 16;
        }
        setText(FaceUtil.convertNormalStringToSpannableStringIntelligence(getContext(), content,
                sizeSp + 4, true));
    }
}
