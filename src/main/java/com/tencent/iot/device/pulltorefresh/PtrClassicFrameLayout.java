/*
 * Pull-to-refresh container that installs its own header in every constructor. initHeader creates
 * the header, makes it the header view and also registers it as a UI handler, so the same object
 * is both laid out above the content and told about pull and refresh events.
 */
package com.tencent.iot.device.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.iot.device.pulltorefresh.util.PtrClassicXWHeader;

/**
 * 带默认头部的下拉刷新容器，头部使用应用自己的旋转 logo 头部 PtrClassicXWHeader。
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    private PtrClassicXWHeader header;
    private String lastUpdateTimeKey;

    public PtrClassicFrameLayout(Context context) {
        super(context);
        initHeader();
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader();
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeader();
    }

    /**
     * Runs after the superclass constructor, so the header is already a child before any inflated
     * children are added.
     */
    private void initHeader() {
        header = new PtrClassicXWHeader(getContext());
        setHeaderView(header);
        addPtrUIHandler(header);
    }

    /**
     * 以对象的类名区分"上次刷新时间"的记录；默认头部不显示时间，只保存该键。
     */
    public void setLastUpdateTimeRelateObject(Object object) {
        // A null object clears the key; two objects of the same class share one key.
        lastUpdateTimeKey = object == null ? null : object.getClass().getName();
    }
}
