/*
 * A centered text label for one bottom tab. setTabSelected takes both its text and its selected
 * look from a SelectedTab constant.
 */
package com.tencent.iot.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 首页底部的标签
 */
public class MainTabView extends TextView {
    public enum SelectedTab {
        /**
         * Each constant carries the label shown on its tab.
         */
        Feed("助手"), Music("音乐"), Skill("技能"), My("我的");

        final String label;

        SelectedTab(String label) {
            this.label = label;
        }
    }

    public MainTabView(Context context) {
        this(context, null);
    }

    public MainTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setTabSelected(SelectedTab tab, boolean selected) {
        setText(tab.label);
        setSelected(selected);
        // Opaque ARGB colors: blue when selected, grey otherwise.
        setTextColor(selected ? 0xFF4A90E2 : 0xFF888888);
    }
}
