/*
 * Builds a horizontal row in code: a title taken from the XML android:text attribute fills the
 * left side, and a grey tip text sits at the right end.
 */
package com.tencent.iot.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 设置行：左边标题(android:text)，右边提示文字
 */
public class CommonItemView extends LinearLayout {
    private final TextView tipView;

    public CommonItemView(Context context) {
        this(context, null);
    }

    public CommonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // With null attrs, or no android:text given, the title is null and the row shows no title.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence title = a.getText(0);
        a.recycle();
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(0xFF333333);
        // Zero width with weight 1 lets the title take all leftover space, pushing the tip to the
        // right edge.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        tipView = new TextView(context);
        tipView.setTextColor(0xFF999999);
        addView(tipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setItemTipTxtView(String tip) {
        tipView.setText(tip);
    }
}
