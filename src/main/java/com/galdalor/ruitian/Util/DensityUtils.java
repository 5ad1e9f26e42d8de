package com.galdalor.ruitian.Util;

import android.content.Context;

/**
 * dp to pixel conversion; the same as {@link DisplayUtil}.
 */
public class DensityUtils {

    public static int dip2px(Context context, float dpValue) {
        return DisplayUtil.dip2px(context, dpValue);
    }
}
