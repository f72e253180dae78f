/*
 * A ViewPager whose swipe paging can be switched off, and whose setCurrentItem(int) always jumps
 * to the page without the scroll animation.
 */
package com.tencent.iot.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 切换页面时没有滑动动画的ViewPager，可禁止手势翻页
 */
public class RemoveSwithAnimViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public RemoveSwithAnimViewPager(Context context) {
        super(context);
    }

    public RemoveSwithAnimViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When paging is off, the superclass is not called and false is returned, so the pager
        // never drags.
        return pagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting while paging is off also leaves touches to the child views.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public void setCurrentItem(int item) {
        // Forces smoothScroll to false, so page changes made through this overload are instant.
        super.setCurrentItem(item, false);
    }
}
