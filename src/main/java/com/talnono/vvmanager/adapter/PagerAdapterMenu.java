package com.talnono.vvmanager.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Fixed list of pages: the page index is the list index, and pages stay alive once created.
 */
public class PagerAdapterMenu extends FragmentPagerAdapter {
    /**
     * The list order defines the page indices. The list is held as given, not copied.
     */
    private List<Fragment> fragments;

    public PagerAdapterMenu(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager. getItem still needs a non-null list.
        return fragments == null ? 0 : fragments.size();
    }
}
