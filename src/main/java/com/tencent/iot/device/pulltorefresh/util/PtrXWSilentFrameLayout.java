/*
 * Refresh frame that installs a PtrSilentXWHeader as both header view and UI handler. Every
 * constructor then sets fixed tuning values on the frame (resistance, refresh ratio, close
 * durations, minimum loading time and header-keeping flags), so all instances behave the same
 * without XML attributes.
 */
package com.tencent.iot.device.pulltorefresh.util;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.iot.device.pulltorefresh.PtrFrameLayout;

public class PtrXWSilentFrameLayout extends PtrFrameLayout {

    private PtrSilentXWHeader header;

    public PtrXWSilentFrameLayout(Context context) {
        super(context);
        initHeader();
    }

    public PtrXWSilentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader();
    }

    public PtrXWSilentFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeader();
    }

    private void initHeader() {
        header = new PtrSilentXWHeader(getContext());
        setHeaderView(header);
        addPtrUIHandler(header);
        // These values are applied after the header is registered. Any later call to the same
        // setters by callers will replace them.
        setResistance(1.7f);
        setRatioOfHeaderHeightToRefresh(1.2f);
        setDurationToClose(200);
        setDurationToCloseHeader(400);
        setLoadingMinTime(0);
        setPullToRefresh(false);
        setKeepHeaderWhenRefresh(true);
    }

    public PtrSilentXWHeader getHeader() {
        return header;
    }
}
