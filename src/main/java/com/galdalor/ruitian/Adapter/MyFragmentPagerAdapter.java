/*
 * Serves a fixed list of fragments by position, with no page titles.
 */
package com.galdalor.ruitian.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over a fixed list of fragments.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> list;

    public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        // Called by FragmentPagerAdapter only when its FragmentManager does not yet hold the
        // fragment for this position.
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
