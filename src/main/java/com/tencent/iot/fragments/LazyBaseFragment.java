/*
 * Base fragment that lets a subclass build its view while onCreateView runs, through the
 * onLazyLoad hook. onCreateView first stores the inflater and container, then calls onLazyLoad.
 * There a subclass can call setContentLayout or setRootView, and the view it sets is returned to
 * the framework. If no view is set, the default Fragment view is used. onDestroyView drops the
 * view references so a later onCreateView starts fresh, and onDetach clears the child fragment
 * manager field by reflection.
 */
package com.tencent.iot.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

/**
 * 支持懒加载的Fragment基类
 */
public class LazyBaseFragment extends Fragment {

    private View rootView;
    private ViewGroup container;
    protected LayoutInflater layoutInflater;
    protected Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept instead of the activity, so it stays valid after the
        // activity goes away.
        appContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both are stored before onLazyLoad runs because setContentLayout inflates with them.
        this.layoutInflater = inflater;
        this.container = container;
        //执行懒加载, 在子类中setContentLayout
        onLazyLoad(savedInstanceState);

        // 未设置rootView时使用默认实现
        if (rootView == null) {
            // The support Fragment's default onCreateView returns null, so the fragment then has
            // no view.
            return super.onCreateView(inflater, container, savedInstanceState);
        } else {
            return rootView;
        }
    }

    /**
     * 子类在此加载布局
     */
    protected void onLazyLoad(Bundle savedInstanceState) {
    }

    public Context getAppContext() {
        return appContext;
    }

    public void setContentLayout(int resId) {
        // The layout root may be any View. attachToRoot is false because the view is returned
        // from onCreateView for the framework to attach.
        setRootView(layoutInflater.inflate(resId, container, false));
    }

    /**
     * 设置 RootView
     */
    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    /**
     * 获取 RootView
     */
    public View getRootView() {
        return rootView;
    }

    /**
     * 查找子View
     */
    public View findView(int resId) {
        if (rootView != null) {
            return rootView.findViewById(resId);
        }
        // Returns null before any root view is set and after onDestroyView.
        return null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // 清空子FragmentManager引用
        try {
            // This reads a private field of the support Fragment by reflection. If the field is
            // missing or cannot be set, the error is rethrown as a RuntimeException during detach.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing rootView means that when the view is created again, the null check in
        // onCreateView sees no old view and cannot return the stale one.
        rootView = null;
        container = null;
        layoutInflater = null;
    }

}
