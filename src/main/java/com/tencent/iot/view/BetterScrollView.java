/*
 * Extends ScrollView to report each scroll change, plus a direction flag when the vertical offset
 * changes, to an optional listener.
 */
package com.tencent.iot.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动位置和方向的ScrollView
 */
public class BetterScrollView extends ScrollView {
    private OnScrollListener listener;

    public interface OnScrollListener {
        void onScrollDirection(boolean isUp);

        void onScroll(int l, int t, int oldl, int oldt);
    }

    public BetterScrollView(Context context) {
        super(context);
    }

    public BetterScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            // Horizontal-only changes skip the direction callback. isUp is true when the offset
            // grew, e.g. oldt 100 and t 140 give true.
            if (t != oldt) {
                listener.onScrollDirection(t > oldt);
            }
            // Called on every change, including horizontal-only ones.
            listener.onScroll(l, t, oldl, oldt);
        }
    }
}
