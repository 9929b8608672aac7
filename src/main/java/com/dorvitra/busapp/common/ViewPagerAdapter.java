/*
 * Feeds a ViewPager its fragments and tab titles from two lists that are filled in step by
 * addFragment.
 */
package com.dorvitra.busapp.common;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages are shown in the order they are added; each title is its tab's label.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * Both lists share indexes: entry i of each belongs to page i. addFragment is the only place
     * either list grows, so their lengths stay equal. A position outside the lists throws
     * IndexOutOfBoundsException.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    public void addFragment(Fragment fragment, String title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }
}
