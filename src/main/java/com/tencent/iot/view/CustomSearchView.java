/*
 * Inflates the search layout into this view and keeps a reference to its hint container. The
 * listener interface declares no callbacks, so setting a listener only stores it.
 */
package com.tencent.iot.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.xiaowei.R;

/**
 * description: 搜索view
 */
public class CustomSearchView extends RelativeLayout {
    private LinearLayout searchHint;
    public interface SearchViewListener {
    }
    public SearchViewListener searchViewListener;
    public void setSearchViewListener(SearchViewListener listener) {
        this.searchViewListener = listener;
    }
    public CustomSearchView(Context context) {
        this(context, null);
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSearchView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this view as the root attaches the layout's children directly, which lets
        // findViewById in initViews find them.
        LayoutInflater.from(context).inflate(R.layout.custom_search_layout, this);
        initViews();
    }

    private void initViews() {
        searchHint = (LinearLayout) findViewById(R.id.id_search_hint);
    }

}
