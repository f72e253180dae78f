/*
 * Header that only inflates a fixed layout into itself and does nothing on any pull-to-refresh
 * callback. It stays the same however far it is pulled and whatever state the refresh is in, so
 * only the frame's own movement changes what is shown.
 */
package com.tencent.iot.device.pulltorefresh.util;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.tencent.iot.device.pulltorefresh.PtrFrameLayout;
import com.tencent.xiaowei.R;

import unnamed.PtrIndicator;
import unnamed.PtrUIHandler;

public class PtrSilentXWHeader extends FrameLayout implements PtrUIHandler {

    private Context appContext;

    public PtrSilentXWHeader(@NonNull Context context) {
        this(context, null);
    }

    public PtrSilentXWHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrSilentXWHeader(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Kept so inflateLayout can use it, since the layout is inflated from inside the
        // constructor.
        appContext = context;
        inflateLayout();
    }

    private void inflateLayout() {
        // Passing this view as the root attaches the inflated views directly as its children.
        LayoutInflater.from(appContext).inflate(R.layout.cube_ptr_xw_silent_header, this);
    }

    /**
     * Each callback is intentionally empty because this header has no state to update.
     */
    @Override
    public void onUIReset(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {

    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {

    }
}
