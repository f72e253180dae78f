/*
 * Builds an empty FrameLayout as the root view when onLazyLoad runs, then fills it either at once
 * or on the first setUserVisibleHint(true), keeping the saved state for that later call. isInit
 * records whether content exists, so loading happens once per view and onResumeLazy runs only
 * after loading. onDestroyView resets it, so a recreated view loads again.
 */
package com.tencent.iot.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 懒加载Fragment：参数"intent_boolean_lazyLoad"为true时，首次对用户可见才调用onCreateViewLazy加载内容。
 */
public abstract class LazyFragment extends LazyBaseFragment {
    public static final String INTENT_BOOLEAN_LAZYLOAD = "intent_boolean_lazyLoad";
    private boolean isInit = false;
    private boolean isLazyLoad = true;
    private Bundle savedState;
    private FrameLayout layout;

    @Override
    protected void onLazyLoad(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // A missing argument keeps the default, which is lazy loading.
            isLazyLoad = args.getBoolean(INTENT_BOOLEAN_LAZYLOAD, isLazyLoad);
        }
        layout = new FrameLayout(getHostContext());
        setRootView(layout);
        if (!isLazyLoad || getUserVisibleHint()) {
            isInit = true;
            onCreateViewLazy(savedInstanceState);
        } else {
            savedState = savedInstanceState;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The layout check skips hints that arrive before the view exists; onLazyLoad then checks
        // visibility itself.
        if (isVisibleToUser && !isInit && layout != null && getRootView() != null) {
            isInit = true;
            onCreateViewLazy(savedState);
            onResumeLazy();
        }
    }

    /** 首次可见(非懒加载时为创建视图时)调用，子类在此inflateLayout */
    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    /** 内容已加载时随onResume调用 */
    protected void onResumeLazy() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isInit) {
            onResumeLazy();
        }
    }

    /** 以布局替换当前内容 */
    public void inflateLayout(int layoutResId) {
        // Clears earlier content, so repeated calls replace the views instead of stacking them.
        layout.removeAllViews();
        layoutInflater.inflate(layoutResId, layout, true);
    }

    public void setContentView(int layoutResId) {
        inflateLayout(layoutResId);
    }

    public View findViewById(int id) {
        return findView(id);
    }

    public Context getHostContext() {
        // Falls back to appContext while the fragment is detached from an activity.
        return getActivity() != null ? getActivity() : appContext;
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isInit = false;
        layout = null;
    }
}
