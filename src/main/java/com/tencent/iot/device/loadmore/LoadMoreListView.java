/*
 * ListView subclass whose only added state is the needFetched flag, set through setNeedFetched.
 * The three constructors simply forward to ListView, so inflation from XML works as for a plain
 * list.
 */
package com.tencent.iot.device.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可上拉加载更多的列表。setNeedFetched(false) 时表现为普通 ListView。
 */
public class LoadMoreListView extends ListView {

    /**
     * Defaults to true until setNeedFetched changes it.
     */
    private boolean needFetched = true;

    public LoadMoreListView(Context context) {
        super(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNeedFetched(boolean needFetched) {
        this.needFetched = needFetched;
    }
}
