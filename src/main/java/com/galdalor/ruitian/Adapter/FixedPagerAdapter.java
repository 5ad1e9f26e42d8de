/*
 * Serves a fixed list of fragments by position, together with a title list kept in the same order.
 */
package com.galdalor.ruitian.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over a fixed list of fragments, with a parallel list of titles that a TabLayout shows.
 */
public class FixedPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private List<String> titles;

    public FixedPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks for a fragment only when its FragmentManager holds none for
        // this position yet.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null title list or a shorter one gives a null title rather than an
        // IndexOutOfBoundsException.
        if (titles == null || position >= titles.size()) {
            return null;
        }
        return titles.get(position);
    }
}
