/*
 * Callback that receives a clicked view and its position in a list.
 */
package com.galdalor.ruitian.Util;

import android.view.View;

public interface OnRecyclerItemClickListener {
    void onItemClick(View view, int postion);
}
