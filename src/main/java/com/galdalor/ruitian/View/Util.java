/*
 * Converts a dp length to whole pixels for the display density of res, truncating any fraction.
 */
package com.galdalor.ruitian.View;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {
	public static int dpToPx(Resources res, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, res.getDisplayMetrics());

	}
}
