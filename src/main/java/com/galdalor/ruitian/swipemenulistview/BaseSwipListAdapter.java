/*
 * Adapter base that lets every row swipe unless a subclass overrides the per-position check.
 */
package com.galdalor.ruitian.swipemenulistview;

import android.widget.BaseAdapter;

public abstract class BaseSwipListAdapter extends BaseAdapter {
	//根据一个位置返回滑动可否
    public boolean getSwipEnableByPosition(int position){
    	return true;
    }
}
