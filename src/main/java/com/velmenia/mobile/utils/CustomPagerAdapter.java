/*
 * Supplies the work-order pager with a new AllFragment at position 0 and a LockedFragment at
 * position 1, and reports the tab count passed to the constructor as the page count.
 */
package com.velmenia.mobile.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.velmenia.mobile.views.fragments.tab_fragments.workorders.AllFragment;
import com.velmenia.mobile.views.fragments.tab_fragments.workorders.LockedFragment;

public class CustomPagerAdapter extends FragmentStatePagerAdapter {

    private int tabsNumber;
    private TabLayout tabLayout;

    public CustomPagerAdapter(FragmentManager fm, int tabsNumber, TabLayout tabLayout) {
        super(fm);
        this.tabsNumber = tabsNumber;
        this.tabLayout = tabLayout;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new AllFragment();
            case 1:
                return new LockedFragment();
            default:
                // Positions other than 0 and 1 yield null.
                return null;
        }
    }

    @Override
    public int getCount() {
        return tabsNumber;
    }
}
