/*
 * Callback that receives a clicked item view and its position.
 */
package com.galdalor.ruitian.Adapter;

import android.view.View;

public interface AdapterItemClickListener {
	public void itemClickListenner(View view,int pos);
}
