package com.galdalor.ruitian.Util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;

import com.galdalor.ruitian.App.MyApplication;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns chat text into a spannable where each known emoji code such as "[微笑]" (a key of
 * MyApplication's face map) is drawn as its picture. Unknown codes stay as text.
 */
public class FaceUtil {

    private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

    /**
     * @param textSize size of the pictures in sp
     * @param fitText  true scales the pictures to textSize; false keeps their own size
     */
    public static SpannableString convertNormalStringToSpannableStringIntelligence(
            Context context, String text, float textSize, boolean fitText) {
        if (text == null) {
            text = "";
        }
        SpannableString spannable = new SpannableString(text);
        Map<String, Integer> faceMap = MyApplication.getInstance().getFaceMap();
        if (faceMap == null || faceMap.isEmpty()) {
            return spannable;
        }
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                context.getResources().getDisplayMetrics());
        Matcher matcher = FACE_PATTERN.matcher(text);
        while (matcher.find()) {
            Integer resId = faceMap.get(matcher.group());
            if (resId == null) {
                continue;
            }
            Drawable drawable;
            try {
                drawable = context.getResources().getDrawable(resId);
            } catch (Exception e) {
                continue;
            }
            if (drawable == null) {
                continue;
            }
            if (fitText || drawable.getIntrinsicWidth() <= 0) {
                drawable.setBounds(0, 0, size, size);
            } else {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(),
                    matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
