/*
 * Pages over a fixed list of views that the caller builds in advance. Each view is attached when
 * its page is created and detached when the page is destroyed, but it stays in the list for reuse.
 */
package com.galdalor.ruitian.Adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * One ready-made view per page: the chat's emoji panel (a grid of faces per page) and the
 * picture carousel of AdViewpagerUtil.
 */
public class FacePageAdeapter extends PagerAdapter {
    /**
     * Holds the same View objects the caller passed in; pages are never rebuilt.
     */
    private final List<View> views;

    public FacePageAdeapter(List<View> views, ViewPager viewPager) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A view can have only one parent, so it is detached from any old one first. Without this,
        // addView would throw IllegalStateException.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is only detached; it stays in the list to be added again later.
        container.removeView((View) object);
    }
}
