/*
 * Fades in the child rows of a group expanded through expandGroupWithAnimation. The view marks the
 * group on its adapter before expanding. The adapter's getChildView then starts an alpha animation
 * on each child of that group and clears the mark after the last child. Adapters must extend the
 * nested AnimatedExpandableListAdapter; any other adapter works, but without fades.
 */
package com.tencent.iot.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 展开分组时子项渐显的ExpandableListView。适配器继承AnimatedExpandableListAdapter，实现getReal*方法。
 */
public class AnimatedExpandableListView extends ExpandableListView {
    private static final int ANIMATION_DURATION = 300;
    /**
     * Stays null, or keeps the previous value, when the adapter set is not an
     * AnimatedExpandableListAdapter.
     */
    private AnimatedExpandableListAdapter adapter;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(android.widget.ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof AnimatedExpandableListAdapter) {
            this.adapter = (AnimatedExpandableListAdapter) adapter;
        }
    }

    public boolean expandGroupWithAnimation(int groupPos) {
        if (adapter != null) {
            // Set before expandGroup so the child views built for the expansion are the ones that
            // fade.
            adapter.animateGroup = groupPos;
        }
        return expandGroup(groupPos);
    }

    public boolean collapseGroupWithAnimation(int groupPos) {
        if (adapter != null) {
            // Collapse itself does not animate; it only cancels any pending fade.
            adapter.animateGroup = -1;
        }
        return collapseGroup(groupPos);
    }

    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {
        /**
         * -1 means no group is fading.
         */
        private int animateGroup = -1;

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        public int getRealChildType(int groupPosition, int childPosition) {
            return 0;
        }

        public int getRealChildTypeCount() {
            return 1;
        }

        /** 子项的真实类型(即getRealChildType)，getChildType比它大1 */
        public int getChildItemType(int groupPosition, int childPosition) {
            // Returns the real type without the +1 offset.
            return getRealChildType(groupPosition, childPosition);
        }

        @Override
        public final int getChildType(int groupPosition, int childPosition) {
            // Shifts every real type by one. For example, real types 0 and 1 are reported as 1 and
            // 2 with a count of 3. The values stay below getChildTypeCount, and type 0 is never
            // returned.
            return getRealChildType(groupPosition, childPosition) + 1;
        }

        @Override
        public final int getChildTypeCount() {
            return getRealChildTypeCount() + 1;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            // Each child of the marked group fades over 300 ms as it is bound.
            if (groupPosition == animateGroup && view != null) {
                AlphaAnimation fade = new AlphaAnimation(0f, 1f);
                fade.setDuration(ANIMATION_DURATION);
                view.startAnimation(fade);
                if (isLastChild) {
                    // Cleared after the last child, so later rebinds while scrolling do not fade
                    // again.
                    animateGroup = -1;
                }
            }
            return view;
        }
    }
}
