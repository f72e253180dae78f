/*
 * Lays out one content view at a vertical offset and lets ViewDragHelper move it. A drag is
 * captured only from a tracked edge or when the view is already offset, and the position is
 * clamped between 0 and height × maxScrollPercent. On release the view settles to one end,
 * animated through computeScroll. Position and state changes go to one OnSwipeListener and to any
 * number of SwipeListeners, and scrollToTop/scrollToBottom drive the same settle path from code.
 */
package com.tencent.iot.music.ui.swipebacklayout;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * 竖直方向的滑动返回容器（ikew0ng SwipeBackLayout 的改写）：从设定的边缘拖动时内容向下滑动，
 * 最多滑到高度的 maxScrollPercent，松手后停在顶部或最大位置。
 */
public class SwipeBackLayout extends FrameLayout {

    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;
    public static final int EDGE_RIGHT = ViewDragHelper.EDGE_RIGHT;
    public static final int EDGE_TOP = ViewDragHelper.EDGE_TOP;
    public static final int EDGE_BOTTOM = ViewDragHelper.EDGE_BOTTOM;
    public static final int EDGE_ALL = EDGE_LEFT | EDGE_RIGHT | EDGE_TOP | EDGE_BOTTOM;

    /** 滑动状态回调：进度、状态变化、滑到最大位置。 */
    public interface OnSwipeListener {
        void onSwipeProgress(int scrollState, float moveFraction);

        void onSwipeStateChanged(int state);

        void onSwipeFinished();
    }

    public interface SwipeListener {
        void onScrollStateChange(int state, float scrollPercent);

        void onEdgeTouch(int edgeFlag);

        void onScrollOverThreshold();
    }

    /**
     * A fraction of the full height, not of the drag range. At a height of 2000 it is 600 px,
     * against a maximum of 1800 px.
     */
    private static final float SCROLL_THRESHOLD = 0.3f;
    private float maxScrollPercent = 0.9f;
    private final ViewDragHelper dragHelper;
    private View contentView;
    private int edgeFlag = EDGE_ALL;
    /**
     * The offset is remembered so that onLayout keeps the dragged position instead of snapping
     * back to 0.
     */
    private int contentTop;
    private float scrollPercent;
    /**
     * Set once per edge-touched drag, so onScrollOverThreshold fires only a single time.
     */
    private boolean overThreshold;
    private OnSwipeListener swipeListener;
    private final ArrayList<SwipeListener> listeners = new ArrayList<>();

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        setEdgeTrackingEnabled(EDGE_ALL);
    }

    public void setSwipeListener(OnSwipeListener listener) {
        swipeListener = listener;
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        edgeFlag = edgeFlags;
        dragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    public float getMaxScollPercent() {
        return maxScrollPercent;
    }

    public void scrollToTop() {
        settleTo(0);
    }

    public void scrollToBottom() {
        settleTo((int) (getHeight() * maxScrollPercent));
    }

    private void settleTo(int top) {
        // smoothSlideViewTo returns true when the view still has to move; invalidate then starts
        // the computeScroll loop.
        if (contentView != null && dragHelper.smoothSlideViewTo(contentView, contentView.getLeft(), top)) {
            invalidate();
        }
    }

    /**
     * 把 Activity 的 DecorView 内容移入本容器，再把本容器放回 DecorView。
     */
    public void attachToActivity(Activity activity) {
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        // Gives the moved view the theme's window background so it stays opaque while it slides. A
        // missing attribute gives 0, which removes the background.
        decorChild.setBackgroundResource(background);
        decor.removeView(decorChild);
        addView(decorChild);
        contentView = decorChild;
        // The order matters: the child must leave the decor before it can be added here, and then
        // this layout takes its place in the decor.
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return dragHelper.shouldInterceptTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException e) {
            // An out-of-range pointer index during interception is treated as not intercepting.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this layout.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (contentView == null && getChildCount() > 0) {
            // Without attachToActivity, the first child becomes the content view.
            contentView = getChildAt(0);
        }
        if (contentView != null) {
            contentView.layout(0, contentTop, contentView.getMeasuredWidth(), contentTop + contentView.getMeasuredHeight());
        }
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            // Each frame moves the settle animation forward until ViewDragHelper reports that it
            // is done.
            postInvalidateOnAnimation();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            if (child != contentView) {
                return false;
            }
            boolean edgeTouched = dragHelper.isEdgeTouched(edgeFlag, pointerId);
            if (edgeTouched) {
                overThreshold = false;
                for (SwipeListener l : listeners) {
                    l.onEdgeTouch(edgeFlag);
                }
            }
            // A view that has already slid down can be grabbed anywhere, so the user can push it
            // back up.
            return edgeTouched || contentTop != 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A non-zero vertical range lets ViewDragHelper start drags even over clickable
            // children.
            return (int) (getHeight() * maxScrollPercent);
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // With a height of 2000 and 0.9, tops are clamped to the range 0 to 1800.
            return Math.max(0, Math.min(top, (int) (getHeight() * maxScrollPercent)));
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return 0;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            contentTop = top;
            // A height of 0 gives 0 instead of dividing by zero.
            scrollPercent = getHeight() == 0 ? 0 : (float) top / getHeight();
            int state = dragHelper.getViewDragState();
            if (swipeListener != null) {
                swipeListener.onSwipeProgress(state, scrollPercent);
            }
            for (SwipeListener l : listeners) {
                l.onScrollStateChange(state, scrollPercent);
            }
            // Only user drags count; a settle animation that crosses 0.3 does not fire it.
            if (!overThreshold && scrollPercent >= SCROLL_THRESHOLD && state == ViewDragHelper.STATE_DRAGGING) {
                overThreshold = true;
                for (SwipeListener l : listeners) {
                    l.onScrollOverThreshold();
                }
            }
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int max = (int) (getHeight() * maxScrollPercent);
            // A downward fling goes to the maximum and any upward fling returns to 0. With no
            // velocity, a top of 700 out of 2000 (0.35) goes to the maximum, while exactly 0.3
            // returns to 0 because the test here is strict.
            int top = (yvel > 0 || (yvel == 0 && scrollPercent > SCROLL_THRESHOLD)) ? max : 0;
            dragHelper.settleCapturedViewAt(0, top);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (swipeListener != null) {
                swipeListener.onSwipeStateChanged(state);
                // 停在最大位置时视为一次滑动完成
                if (state == ViewDragHelper.STATE_IDLE && contentTop > 0
                        && contentTop == (int) (getHeight() * maxScrollPercent)) {
                    swipeListener.onSwipeFinished();
                }
                // 停下时再报一次进度，让使用者按最终位置处理
                if (state == ViewDragHelper.STATE_IDLE) {
                    swipeListener.onSwipeProgress(state, scrollPercent);
                }
            }
            for (SwipeListener l : listeners) {
                l.onScrollStateChange(state, scrollPercent);
            }
        }
    }
}
