/*
 * The contract for an indicator that follows a ViewPager's pages, can move to a page, forwards
 * page changes to another listener, and redraws on request.
 */
package com.galdalor.ruitian.View;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

	public abstract void setViewPager(ViewPager view);

	public abstract void setViewPager(ViewPager view, int initialPosition);

	public abstract void setCurrentItem(int item);

	public abstract void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	public abstract void notifyDataSetChanged();

}
