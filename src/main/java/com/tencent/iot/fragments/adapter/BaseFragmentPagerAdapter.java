/*
 * Feeds a ViewPager from a list of BaseFragment pages that can be replaced as a whole.
 * setFragments first removes the previous pages from the FragmentManager and runs that removal at
 * once, then swaps the list and notifies. Because getItemPosition returns POSITION_NONE, the pager
 * drops and re-creates every page on each notify. instantiateItem writes back the instance the
 * manager actually returns, which may be an existing page found by tag, so getItem and
 * getCurrentFragment refer to the live page. setPrimaryItem records which position is current.
 */
package com.tencent.iot.fragments.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.tencent.iot.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

    List<BaseFragment> fragments = new ArrayList<>();
    private int currentPosition;
    private final FragmentManager fragmentManager;

    public BaseFragmentPagerAdapter(FragmentManager supportFragmentManager) {
        super(supportFragmentManager);
        fragmentManager = supportFragmentManager;
    }

    public void setFragments(List<BaseFragment> fragments) {
        // Runs only on a refill: a first fill may come from onCreateView, while the manager executes.
        if (!this.fragments.isEmpty()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (BaseFragment old : this.fragments) {
                // Pages not attached to this manager are skipped, since only pages it holds can be
                // removed in its transaction.
                if (old.getFragmentManager() == fragmentManager) {
                    transaction.remove(old);
                }
            }
            transaction.commitAllowingStateLoss();
            // The removal runs immediately because FragmentPagerAdapter finds existing pages by a
            // tag built from the item id, which defaults to the position. An old page still
            // attached would be reused in place of the new one at that position.
            fragmentManager.executePendingTransactions();
        }
        this.fragments.clear();
        this.fragments.addAll(fragments);
        notifyDataSetChanged();
    }

    /**
     * The page the pager shows, as set by setPrimaryItem.
     */
    public BaseFragment getCurrentFragment() {
        // The list must not be empty. currentPosition starts at 0 and changes only in
        // setPrimaryItem, so after setFragments shrinks the list it can point past the end until
        // the pager sets a new primary item.
        return fragments.get(currentPosition);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
        // Replaces the list entry with the instance actually attached, so later getItem calls
        // return the page the pager shows.
        fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentPosition = position;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
