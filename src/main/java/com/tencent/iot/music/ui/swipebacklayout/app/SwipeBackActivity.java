/*
 * Adds swipe-back support on top of BaseActivity through a SwipeBackHelper. onCreate creates the
 * helper and calls initSwipeBack, and onPostCreate later calls attachSwipeBack. Android runs
 * onPostCreate only after onCreate has returned, so a subclass's content set in onCreate already
 * exists when attachSwipeBack runs.
 */
package com.tencent.iot.music.ui.swipebacklayout.app;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.tencent.iot.base.BaseActivity;
import com.tencent.iot.music.ui.swipebacklayout.SwipeBackLayout;

import unnamed.SwipeBackHelper;

/**
 * 支持滑动返回的 Activity：onCreate 时创建 SwipeBackLayout，onPostCreate 时把内容移进去。
 */
public class SwipeBackActivity extends BaseActivity {

    private SwipeBackHelper swipeBackHelper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackHelper = new SwipeBackHelper(this);
        swipeBackHelper.initSwipeBack();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackHelper.attachSwipeBack();
    }

    @Override
    public void clearContentViews() {
        hideActionBar();
    }

    /**
     * Works only after onCreate, because swipeBackHelper is null until then.
     */
    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackHelper.getSwipeBackLayout();
    }
}
