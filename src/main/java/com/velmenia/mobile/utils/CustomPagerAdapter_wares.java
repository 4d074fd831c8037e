/*
 * Supplies the pages of the assets view pager. The page count is fixed when the adapter is built,
 * and getItem creates a new fragment whenever the state adapter asks for a position.
 */
package com.velmenia.mobile.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.velmenia.mobile.views.fragments.tab_fragments.wares.AllFragment;
import com.velmenia.mobile.views.fragments.tab_fragments.wares.LockedFragment;

/**
 * Pages of the assets screen: 0 is every ware of the module, 1 the wares locked on this device.
 */
public class CustomPagerAdapter_wares extends FragmentStatePagerAdapter {

    private int tabsNumber;

    public CustomPagerAdapter_wares(FragmentManager fm, int tabsNumber) {
        super(fm);
        this.tabsNumber = tabsNumber;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new AllFragment();
            case 1:
                return new LockedFragment();
            // Only positions 0 and 1 have pages, so tabsNumber must be 1 or 2 for every requested
            // position to get a fragment.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return tabsNumber;
    }
}
