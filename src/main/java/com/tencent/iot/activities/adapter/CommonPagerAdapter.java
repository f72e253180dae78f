/*
 * Feeds a ViewPager from an in-memory list of fragments, one page per entry in insertion order;
 * addFragment appends a fragment and asks the pager to refresh.
 */
package com.tencent.iot.activities.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.LinkedList;

public class CommonPagerAdapter extends FragmentStatePagerAdapter {
    LinkedList<Fragment> fragments;

    public CommonPagerAdapter(FragmentManager fm) {
        super(fm);
        fragments = new LinkedList<>();
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
        notifyDataSetChanged();
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as POSITION_NONE makes the pager drop and re-instantiate its pages
        // on each notifyDataSetChanged, so a fragment appended by addFragment appears at once.
        return POSITION_NONE;
    }
}
