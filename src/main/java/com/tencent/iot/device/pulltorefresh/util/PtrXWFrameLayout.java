/*
 * Refresh frame that always creates a PtrClassicXWHeader in every constructor. It installs that
 * header both as the header view and as a UI handler, so the header receives pull and refresh
 * callbacks.
 */
package com.tencent.iot.device.pulltorefresh.util;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.iot.device.pulltorefresh.PtrFrameLayout;

public class PtrXWFrameLayout extends PtrFrameLayout {

    private PtrClassicXWHeader header;

    public PtrXWFrameLayout(Context context) {
        super(context);
        initHeader();
    }

    public PtrXWFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader();
    }

    public PtrXWFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeader();
    }

    private void initHeader() {
        header = new PtrClassicXWHeader(getContext());
        // Registering as a UI handler as well as the header view is what routes position and
        // refresh events to the header.
        setHeaderView(header);
        addPtrUIHandler(header);
    }

    /**
     * Returns the header created during construction, so callers can reach it.
     */
    public PtrClassicXWHeader getHeader() {
        return header;
    }
}
