/*
 * Pull-to-refresh container holding one header view and one content view. dispatchTouchEvent turns
 * vertical drags into offset changes through movePos and updatePos, which shift both children by
 * the same amount and drive the status through INIT, PREPARE, LOADING and COMPLETE and back to
 * INIT. On release, onRelease may start a refresh and then animates the offset with a Scroller
 * stepped by scrollRunnable. The PtrHandler decides whether a pull may start and is told when
 * refresh begins, the UI handler holder receives every UI event, and refreshComplete ends loading,
 * honouring loadingMinTime and an optional DeferredRunnable hook.
 */
package com.tencent.iot.device.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import unnamed.DeferredRunnable;
import unnamed.PtrHandler;
import unnamed.PtrIndicator;
import unnamed.PtrUIHandler;
import unnamed.PtrUIHandlerHolder;

/**
 * 下拉刷新容器（ultra-ptr 的精简移植）：一个头部 View 和一个内容 View，下拉时两者一起下移，
 * 松手时超过刷新距离就进入刷新状态，refreshComplete 后收回。
 */
public class PtrFrameLayout extends ViewGroup {

    /**
     * INIT is idle at rest, PREPARE is pulled away from the top, LOADING is refreshing, and
     * COMPLETE lasts from the end of loading until the offset returns to 0.
     */
    public final static byte PTR_STATUS_INIT = 1;
    public final static byte PTR_STATUS_PREPARE = 2;
    public final static byte PTR_STATUS_LOADING = 3;
    public final static byte PTR_STATUS_COMPLETE = 4;

    /**
     * Holds one of the four values above and starts at INIT.
     */
    private byte status = PTR_STATUS_INIT;
    private View headerView;
    private View contentView;
    private PtrHandler ptrHandler;
    private PtrUIHandlerHolder uiHandlerHolder = PtrUIHandlerHolder.create();
    private PtrIndicator ptrIndicator = new PtrIndicator();
    private DeferredRunnable refreshCompleteHook;

    /**
     * Finger movement is divided by this value; with 1.7, a 170 px drag moves the views 100 px.
     */
    private float resistance = 1.7f;
    /**
     * Refresh threshold as a multiple of header height; a 100 px header gives an offsetToRefresh
     * of 120.
     */
    private float ratioOfHeaderHeightToRefresh = 1.2f;
    /**
     * Animation time in ms to settle at header height while loading with keepHeaderWhenRefresh
     * set.
     */
    private int durationToClose = 200;
    /**
     * Animation time in ms used for every scroll back to 0.
     */
    private int durationToCloseHeader = 1000;
    /**
     * Minimum time in ms between the start of loading and completion; refreshComplete postpones
     * completion for the remainder.
     */
    private int loadingMinTime = 500;
    /**
     * When true, a refresh starts as soon as the drag crosses offsetToRefresh, without waiting for
     * release.
     */
    private boolean pullToRefresh = false;
    private boolean keepHeaderWhenRefresh = false;
    private boolean disableWhenHorizontalMove = false;

    private int headerHeight;
    private int offsetToRefresh;
    /**
     * Current downward offset of both children in px; movePos clamps it at 0, and 0 means at rest.
     */
    private int currentPos;
    /**
     * Set when loading starts; refreshComplete measures elapsed loading time from it.
     */
    private long loadingStartTime;

    private final int touchSlop;
    /**
     * underTouch is true between down and up or cancel, preventForHorizontal hands the rest of a
     * sideways gesture to the children, and movedAfterDown records that this layout moved the
     * views during the current touch.
     */
    private boolean underTouch;
    private boolean preventForHorizontal;
    private boolean movedAfterDown;
    private float downX, downY, lastY;

    private final Scroller scroller;
    /**
     * The Scroller runs from 0 to the target distance; scrollLastY keeps the previous value so
     * that each frame applies only the difference to currentPos.
     */
    private int scrollLastY;
    private boolean scrolling;
    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Each frame applies the change since the previous frame and reposts itself; for
            // example, Scroller values -40 and then -90 move the views by -40 and then -50.
            // scrolling clears once the Scroller finishes.
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                int delta = y - scrollLastY;
                scrollLastY = y;
                movePos(delta);
                postOnAnimation(this);
            } else {
                scrolling = false;
            }
        }
    };
    /**
     * Posted by refreshComplete when loading has not yet lasted loadingMinTime.
     */
    private final Runnable performCompleteRunnable = new Runnable() {
        @Override
        public void run() {
            performRefreshComplete();
        }
    };

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Touch slop in px; a horizontal move must exceed it before it counts as sideways.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first child that is not the header becomes the content; any later children are
        // neither measured, laid out nor moved by this layout.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && contentView == null) {
                contentView = child;
            }
        }
    }

    public void setHeaderView(View header) {
        // Removes a different previous header before adding the new one; header must be non-null
        // because its layout params are read next.
        if (headerView != null && header != null && headerView != header) {
            removeView(headerView);
        }
        if (header.getLayoutParams() == null) {
            // Gives the header margin params so that onMeasure and onLayout can cast them.
            header.setLayoutParams(new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        headerView = header;
        addView(header);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super sets this layout's own size from the specs; the two children are measured
        // separately below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            measureChildWithMargins(headerView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) headerView.getLayoutParams();
            // Header height includes vertical margins, and the threshold is recomputed on each
            // measure; for example, 80 measured plus 10 and 10 margins gives 100, and a ratio of
            // 1.2 gives 120.
            headerHeight = headerView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            offsetToRefresh = (int) (headerHeight * ratioOfHeaderHeightToRefresh);
            ptrIndicator.setHeaderHeight(headerHeight);
        }
        if (contentView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) contentView.getLayoutParams();
            int w = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width);
            int h = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom() + lp.topMargin, lp.height);
            contentView.measure(w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (headerView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) headerView.getLayoutParams();
            int hl = left + lp.leftMargin;
            // The header sits headerHeight above the content's top, so at offset 0 it is hidden
            // above the content and at offset headerHeight it is fully shown.
            int ht = top + lp.topMargin + currentPos - headerHeight;
            headerView.layout(hl, ht, hl + headerView.getMeasuredWidth(), ht + headerView.getMeasuredHeight());
        }
        if (contentView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) contentView.getLayoutParams();
            int cl = left + lp.leftMargin;
            // Layout reapplies currentPos, so a relayout during a pull keeps the offset that
            // updatePos applied with offsetTopAndBottom.
            int ct = top + lp.topMargin + currentPos;
            contentView.layout(cl, ct, cl + contentView.getMeasuredWidth(), ct + contentView.getMeasuredHeight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // When disabled or when either child is missing, touches pass straight through to the
        // children.
        if (!isEnabled() || contentView == null || headerView == null) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getAction()) {
            // Down stops any running scroll animation so the finger takes over, forwards the event
            // to the children, and returns true to receive the rest of the gesture even if no
            // child wants it.
            case MotionEvent.ACTION_DOWN:
                underTouch = true;
                preventForHorizontal = false;
                movedAfterDown = false;
                downX = e.getX();
                downY = lastY = e.getY();
                if (scrolling) {
                    scroller.forceFinished(true);
                    removeCallbacks(scrollRunnable);
                    scrolling = false;
                }
                super.dispatchTouchEvent(e);
                return true;
            case MotionEvent.ACTION_MOVE:
                // dy is the change since the previous move event, not since down.
                float dy = e.getY() - lastY;
                lastY = e.getY();
                // Sideways detection is checked only until the views first move; once a move is
                // wider than touch slop and more horizontal than vertical, the rest of the gesture
                // goes to the children.
                if (disableWhenHorizontalMove && !preventForHorizontal && !movedAfterDown) {
                    float ax = Math.abs(e.getX() - downX);
                    if (ax > touchSlop && ax > Math.abs(e.getY() - downY)) {
                        preventForHorizontal = true;
                    }
                }
                if (preventForHorizontal) {
                    return super.dispatchTouchEvent(e);
                }
                // For example, dy 34 with resistance 1.7 gives offsetY 20.
                float offsetY = dy / resistance;
                boolean moveDown = offsetY > 0;
                // At rest, a downward drag pulls only if the handler allows it; with no handler
                // set, any downward drag pulls.
                if (moveDown && ptrHandler != null && currentPos == 0
                        && !ptrHandler.checkCanDoRefresh(this, contentView, headerView)) {
                    return super.dispatchTouchEvent(e);
                }
                // An upward drag is taken only while the views are pulled down, pushing them back;
                // otherwise the event falls through to the children.
                if ((!moveDown && currentPos > 0) || moveDown) {
                    movePos(offsetY);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                underTouch = false;
                // Releasing while pulled down lets onRelease choose between refresh and collapse.
                // If this gesture moved the views, the children get a CANCEL instead of the UP so
                // they do not treat it as a tap or click.
                if (currentPos > 0) {
                    onRelease();
                    if (movedAfterDown) {
                        // The copy is sent as a cancel and then recycled, leaving the original
                        // event untouched.
                        MotionEvent cancel = MotionEvent.obtain(e);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        return true;
                    }
                }
                return super.dispatchTouchEvent(e);
        }
        return super.dispatchTouchEvent(e);
    }

    private void movePos(float delta) {
        // The int cast truncates, so from 10 a delta of 0.6 stays at 10; the floor at 0 stops the
        // views from moving above their rest position.
        int to = (int) (currentPos + delta);
        if (to < 0) {
            to = 0;
        }
        updatePos(to);
    }

    private void updatePos(int to) {
        int change = to - currentPos;
        // No change means no status updates and no UI callbacks.
        if (change == 0) {
            return;
        }
        // Only moves made while the finger is down count; animation after release leaves
        // movedAfterDown alone because underTouch is already false.
        if (underTouch) {
            movedAfterDown = true;
        }
        // Leaving 0 from INIT enters PREPARE and tells the UI handlers before the offset changes.
        if (status == PTR_STATUS_INIT && currentPos == 0 && to > 0) {
            status = PTR_STATUS_PREPARE;
            uiHandlerHolder.onUIRefreshPrepare(this);
        }
        int last = currentPos;
        currentPos = to;
        ptrIndicator.setCurrentPos(to);
        // Reaching 0 returns the status to INIT when it is COMPLETE or PREPARE; a LOADING status
        // stays.
        if (last > 0 && to == 0) {
            tryToNotifyReset();
        }
        // With pullToRefresh, crossing the threshold downward while touching starts the refresh at
        // once; with offsetToRefresh 120, moving from 110 to 125 triggers it, but moving from 125
        // to 130 does not trigger it again.
        if (status == PTR_STATUS_PREPARE && underTouch && pullToRefresh
                && last < offsetToRefresh && to >= offsetToRefresh) {
            tryToPerformRefresh();
        }
        // Children are shifted with offsetTopAndBottom instead of a full relayout; onLayout places
        // them the same way from currentPos.
        headerView.offsetTopAndBottom(change);
        contentView.offsetTopAndBottom(change);
        invalidate();
        // UI handlers receive the status after any transitions made above.
        uiHandlerHolder.onUIPositionChange(this, underTouch, status, ptrIndicator);
    }

    private void onRelease() {
        // Release first tries to start a refresh, which only happens from PREPARE past the
        // threshold, and then picks where to settle: while loading, hold at header height or
        // return to 0; if already complete, finish the completion; otherwise collapse.
        tryToPerformRefresh();
        if (status == PTR_STATUS_LOADING) {
            if (keepHeaderWhenRefresh) {
                // When the views are pulled less than headerHeight, they stay where they are
                // during loading.
                if (currentPos > headerHeight) {
                    tryToScrollTo(headerHeight, durationToClose);
                }
            } else {
                tryToScrollTo(0, durationToCloseHeader);
            }
        } else if (status == PTR_STATUS_COMPLETE) {
            notifyUIRefreshComplete(false);
        } else {
            tryToScrollTo(0, durationToCloseHeader);
        }
    }

    private void tryToScrollTo(int to, int duration) {
        // For example, from offset 150 to 0 the Scroller runs from 0 to -150 over the given
        // duration, and scrollRunnable turns that into offset changes.
        if (currentPos == to) {
            return;
        }
        // Cancelling the running animation and its pending frame keeps two animations from moving
        // the views at once.
        scroller.forceFinished(true);
        removeCallbacks(scrollRunnable);
        scrollLastY = 0;
        scroller.startScroll(0, 0, 0, to - currentPos, duration);
        scrolling = true;
        postOnAnimation(scrollRunnable);
    }

    private void tryToPerformRefresh() {
        if (status != PTR_STATUS_PREPARE) {
            return;
        }
        // Refresh starts at offsetToRefresh, or already at headerHeight with
        // keepHeaderWhenRefresh; with a 100 px header and ratio 1.2, a release at 110 refreshes
        // only when keepHeaderWhenRefresh is set.
        if ((keepHeaderWhenRefresh && currentPos >= headerHeight) || currentPos >= offsetToRefresh) {
            status = PTR_STATUS_LOADING;
            loadingStartTime = System.currentTimeMillis();
            uiHandlerHolder.onUIRefreshBegin(this);
            if (ptrHandler != null) {
                ptrHandler.onRefreshBegin(this);
            }
        }
    }

    private boolean tryToNotifyReset() {
        // Resets only at rest and only from COMPLETE or PREPARE, so LOADING and INIT are left
        // unchanged.
        if ((status == PTR_STATUS_COMPLETE || status == PTR_STATUS_PREPARE) && currentPos == 0) {
            uiHandlerHolder.onUIReset(this);
            status = PTR_STATUS_INIT;
            return true;
        }
        return false;
    }

    /**
     * 刷新结束时调用；刷新持续时间不足 loadingMinTime 时延迟收起。
     */
    public final void refreshComplete() {
        if (refreshCompleteHook != null) {
            refreshCompleteHook.reset();
        }
        // With loadingMinTime 500 and loading that began 200 ms ago, delay is 300 and completion
        // is posted; if loading began 600 ms ago, it completes at once.
        long delay = loadingMinTime - (System.currentTimeMillis() - loadingStartTime);
        if (delay <= 0) {
            performRefreshComplete();
        } else {
            postDelayed(performCompleteRunnable, delay);
        }
    }

    private void performRefreshComplete() {
        // Ignored unless loading, so a duplicate or late refreshComplete has no effect.
        if (status != PTR_STATUS_LOADING) {
            return;
        }
        status = PTR_STATUS_COMPLETE;
        notifyUIRefreshComplete(false);
    }

    private void notifyUIRefreshComplete(boolean ignoreHook) {
        // With a hook set and the header still visible, completion waits for the hook; its pending
        // action calls back here with ignoreHook true.
        if (currentPos > 0 && !ignoreHook && refreshCompleteHook != null) {
            refreshCompleteHook.start();
            return;
        }
        uiHandlerHolder.onUIRefreshComplete(this);
        // While the finger is down the header stays put; at release onRelease sees COMPLETE and
        // repeats this step.
        if (!underTouch) {
            tryToScrollTo(0, durationToCloseHeader);
        }
        // Resets at once only if already at 0; otherwise updatePos resets when the scroll reaches
        // 0.
        tryToNotifyReset();
    }

    public void setRefreshCompleteHook(DeferredRunnable hook) {
        refreshCompleteHook = hook;
        // The pending action passes ignoreHook true so that completion does not start the hook
        // again; hook must be non-null.
        hook.setPendingAction(new Runnable() {
            @Override
            public void run() {
                notifyUIRefreshComplete(true);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the animation frame and any delayed completion so that neither runs after
        // detaching.
        removeCallbacks(scrollRunnable);
        removeCallbacks(performCompleteRunnable);
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        PtrUIHandlerHolder.addHandler(uiHandlerHolder, handler);
    }

    public void setPtrHandler(PtrHandler handler) {
        ptrHandler = handler;
    }

    public void setResistance(float resistance) {
        this.resistance = resistance;
    }

    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        ratioOfHeaderHeightToRefresh = ratio;
        // Recomputes the threshold from the current headerHeight, which is 0 before the first
        // measure, so onMeasure then recomputes it anyway.
        offsetToRefresh = (int) (headerHeight * ratio);
    }

    public int getOffsetToRefresh() {
        return offsetToRefresh;
    }

    public void setDurationToClose(int duration) {
        durationToClose = duration;
    }

    public void setDurationToCloseHeader(int duration) {
        durationToCloseHeader = duration;
    }

    public void setLoadingMinTime(int time) {
        loadingMinTime = time;
    }

    public void setPullToRefresh(boolean pullToRefresh) {
        this.pullToRefresh = pullToRefresh;
    }

    public void setKeepHeaderWhenRefresh(boolean keep) {
        keepHeaderWhenRefresh = keep;
    }

    public void disableWhenHorizontalMove(boolean disable) {
        disableWhenHorizontalMove = disable;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Children must carry MarginLayoutParams because measure and layout cast to them; these
        // overrides make inflation and addView produce them.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill the layout in both directions.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }
}
