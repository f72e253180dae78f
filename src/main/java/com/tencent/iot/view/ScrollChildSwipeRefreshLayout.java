/*
 * A pull-to-refresh layout that can take the "can the content still scroll up" decision from a
 * chosen child view. That matters when the scrolling view is not the layout's direct child.
 */
package com.tencent.iot.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * 以指定子view判断能否继续上滑的下拉刷新布局
 */
public class ScrollChildSwipeRefreshLayout extends SwipeRefreshLayout {
    private View scrollUpChild;

    public ScrollChildSwipeRefreshLayout(Context context) {
        super(context);
    }

    public ScrollChildSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollUpChild(View view) {
        scrollUpChild = view;
    }

    @Override
    public boolean canChildScrollUp() {
        // With no child set, the default check of SwipeRefreshLayout applies.
        if (scrollUpChild != null) {
            // While the child can still scroll toward its top, this returns true, so a downward
            // pull scrolls the child instead of starting a refresh.
            return scrollUpChild.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }
}
