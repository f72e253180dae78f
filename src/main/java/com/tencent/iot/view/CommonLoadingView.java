/*
 * A loading indicator whose startLoading and stopLoading call the inherited show and hide.
 */
package com.tencent.iot.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.iot.view.loadindicator.AVLoadingIndicatorView;

/**
 * 通用加载动画
 */
public class CommonLoadingView extends AVLoadingIndicatorView {
    public CommonLoadingView(Context context) {
        super(context);
    }

    public CommonLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startLoading() {
        show();
    }

    public void stopLoading() {
        hide();
    }
}
