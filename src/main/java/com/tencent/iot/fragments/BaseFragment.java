/*
 * Base for the app's lazily loaded fragments: it keeps the attach context and host activity,
 * prepares a custom enter/exit animation bundle, mirrors the pager visibility hint into
 * isUserVisible, and applies a slide transition whenever it starts an activity.
 */
package com.tencent.iot.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;

import com.tencent.iot.base.BaseActivity;
import com.tencent.xiaowei.R;

import unnamed.ActivityStackUtil;
import unnamed.LazyLoadable;

public abstract class BaseFragment extends LazyFragment implements LazyLoadable {

    protected boolean isLoaded = false;
    protected Bundle animationBundle;//Activity启动动画

    protected Context context;
    protected BaseActivity baseActivity;

    public void onUserVisible() {
        isUserVisible = true;
    }

    public void onUserInvisible() {
        isUserVisible = false;
    }

    public boolean isUserVisible;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Rebuilt on every attach so animationBundle is ready for later launches; it is null
        // before onAttach.
        animationBundle = ActivityOptionsCompat.makeCustomAnimation(this.context, R.anim.anim_activity_enter, R.anim.anim_activity_exit).toBundle();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity, otherwise this cast throws ClassCastException.
        baseActivity = (BaseActivity) activity;
    }

    @Override
    public boolean isFragmentReady() {
        return ActivityStackUtil.isFragmentReady(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Subclasses overriding onUserVisible or onUserInvisible must call super to keep
        // isUserVisible in step with the hint.
        if (isVisibleToUser) {
            onUserVisible();
        } else {
            onUserInvisible();
        }
    }

    /**
     * 添加动画跳转方式
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Before attach baseActivity is null, so the activity starts without the custom
        // transition.
        if (baseActivity != null) {
            baseActivity.overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate_stable);
        }
    }

    public void resetLoaded() {
        isLoaded = false;
    }
}
