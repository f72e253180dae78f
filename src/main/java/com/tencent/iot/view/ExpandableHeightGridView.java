/*
 * A GridView that, once expanded, measures itself tall enough for all of its cells, so it can sit
 * inside a ScrollView without scrolling by itself. setExpanded stores the flag and requests a new
 * layout, and onMeasure reads the flag on the next pass.
 */
package com.tencent.iot.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 展开时高度包含全部格子的GridView，用于嵌在ScrollView中
 */
public class ExpandableHeightGridView extends GridView {
    private boolean expanded = false;

    public ExpandableHeightGridView(Context context) {
        super(context);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // MeasureSpec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2 is the
            // largest size that fits. With AT_MOST and that bound, the grid is measured at its
            // full content height instead of the parent's limit.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
