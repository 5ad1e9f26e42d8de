/*
 * Single-method callback that receives a Bitmap paired with a TextView.
 */
package com.galdalor.ruitian.task;

import android.graphics.Bitmap;
import android.widget.TextView;

public interface ImageCallback {
	void HaveImageCallback(Bitmap bitmap, TextView resId);
	
}
