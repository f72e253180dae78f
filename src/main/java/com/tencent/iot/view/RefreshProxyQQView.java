/*
 * A clickable area that asks its listener to refresh and then disables itself. It stays disabled
 * until stopRefresh is called, so further clicks can't start a second refresh in the meantime.
 */
package com.tencent.iot.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 点击后刷新代理QQ好友列表的区域；刷新中不可再点，stopRefresh后恢复
 */
public class RefreshProxyQQView extends RelativeLayout implements View.OnClickListener {
    private OnRefreshListener listener;

    public interface OnRefreshListener {
        void onRefresh(View view);
    }

    public RefreshProxyQQView(Context context) {
        this(context, null);
    }

    public RefreshProxyQQView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** 刷新结束，可再次点击刷新 */
    public void stopRefresh() {
        setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // With no listener, a click does nothing and the view stays enabled.
        if (listener != null) {
            // The view is disabled before the callback runs, so a listener that calls stopRefresh
            // synchronously still leaves it enabled.
            setEnabled(false);
            listener.onRefresh(this);
        }
    }
}
