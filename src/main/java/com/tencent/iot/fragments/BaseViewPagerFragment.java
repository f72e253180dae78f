/*
 * Hosts child fragments in a pager whose swiping is turned off, under a custom action bar showing
 * their titles. The views and adapter are created only when the lazy view is built, after which
 * subclasses call setupTabs with the fragments and titles. Tab taps move the pager through
 * onTabSelected, and the pager's scroll and selection callbacks move the bar's indicator back,
 * keeping both on the same index.
 */
package com.tencent.iot.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.tencent.device.QLog;
import com.tencent.iot.fragments.adapter.BaseFragmentPagerAdapter;
import com.tencent.iot.view.CustomActionBar;
import com.tencent.iot.view.PageTitleScoller;
import com.tencent.iot.view.RemoveSwithAnimViewPager;
import com.tencent.xiaowei.R;

import java.util.List;

/**
 * 基础viewPager封装,基于{@link LazyFragment}
 **/
public class BaseViewPagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener, PageTitleScoller.TabSelectListener {

    private static String TAG = "BaseViewPagerFragment";

    private RemoveSwithAnimViewPager viewPager;
    private CustomActionBar actionBar;
    private BaseFragmentPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QLog.w(TAG, 2, "onCreate: " + this);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        QLog.w(TAG, 2, "onCreateViewLazy: " + this);
        // Any failure while inflating or finding views is printed and swallowed, leaving the view
        // and adapter fields null.
        try {
            inflateLayout(R.layout.fragment_base_viewpager);
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        viewPager = (RemoveSwithAnimViewPager) findViewById(R.id.id_base_pager);
        actionBar = (CustomActionBar) findViewById(R.id.id_base_pager_bar);
        initPager();

    }

    private void initPager() {
        pagerAdapter = new BaseFragmentPagerAdapter(getFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // With swipes disabled, pages change only through onTabSelected.
        viewPager.setPagingEnabled(false);
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * Requires onCreateViewLazy to have run, since pagerAdapter and actionBar are set there;
     * titles line up with fragments by index, and tab 0 is preselected to match setCurrentItem(0).
     */
    protected void setupTabs(List<BaseFragment> fragments, List<String> titles) {
        pagerAdapter.setFragments(fragments);
        int page = 0;
        actionBar.setPageTitles(titles, page, this);
    }

    protected BaseFragment getCurrentFragment() {
        return pagerAdapter.getCurrentFragment();
    }

    @Override
    public void onPageScrolled(int positon, float positionOffset, int positionOffsetPixels) {
        // Forwards drag progress so the bar's indicator follows the page offset.
        actionBar.scrollPage(positon, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // Completes the loop started by onTabSelected, so the bar highlights the page actually
        // shown.
        actionBar.selectPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTabSelected(int position) {
        viewPager.setCurrentItem(position);
    }

}
