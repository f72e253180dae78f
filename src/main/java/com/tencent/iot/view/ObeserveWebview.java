/*
 * A BridgeWebView that reports two things to optional listeners. On each scroll change it reports
 * when the view crosses into or out of the bottom of its content. For touches it reports 1 for
 * each move whose Y differs from the down point and 0 on release. atBottom holds the last reported
 * bottom state, so each bottom callback marks a change.
 */
package com.tencent.iot.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.device.QLog;
import com.tencent.iot.jsbridge.BridgeWebView;

public class ObeserveWebview extends BridgeWebView {

    private String logTag = "ObeserveWebview";

    private ScrollToBottomListener scrollToBottomListener;
    private ScrollCallback scrollCallback;
    private boolean atBottom = false;
    private float lastTouchY;

    public ObeserveWebview(Context context) {
        super(context);
    }

    public ObeserveWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObeserveWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollCB(ScrollCallback scrollCB) {
        this.scrollCallback = scrollCB;
    }

    public void setScrollToBottomCallback(ScrollToBottomListener scrollCB) {
        this.scrollToBottomListener = scrollCB;
    }

    public boolean isAtBottom() {
        return atBottom;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Content height is scaled by zoom into pixels, and the visible bottom is the scroll
        // offset plus the view height plus the parent's bottom padding.
        int webViewCalculateHeight =  (int)Math.floor(getContentHeight() * getScale());
        int webViewHeight = getMeasuredHeight();
        int max = webViewCalculateHeight;
        // Requires the parent to be a View.
        int paddingBottom = ((View)getParent()).getPaddingBottom();
        int scrollY = getScrollY() + webViewHeight + paddingBottom;
        // atBottom changes only while a bottom listener is set, so isAtBottom stays false until
        // one is.
        if (scrollToBottomListener != null) {
            // Ten pixels of slack: with 2000 px of content, a 1500 px view and no padding, a
            // scroll offset of 490 already counts as bottom.
            if (scrollY + 10 >= max) {
                if (!atBottom)
                {
                    atBottom = true;
                    QLog.d(logTag, "scrollToBottom <<<>>>");
                    scrollToBottomListener.onBottomStateChanged(true);
                }
            } else {
                if (atBottom)
                {
                    atBottom = false;
                    QLog.d(logTag, " no scrollToBottom <<<>>>");
                    scrollToBottomListener.onBottomStateChanged(false);
                }
            }
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float touchY = event.getY();
        switch(action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = touchY;
                break;
            case MotionEvent.ACTION_UP:
                if (scrollCallback != null) {
                    scrollCallback.onTouchStateChanged(0);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Compares with the down position, not the previous move, so every move away from
                // the down point reports 1 again.
                if (touchY - lastTouchY != 0) {
                    if (scrollCallback != null) {
                        scrollCallback.onTouchStateChanged(1);
                    }
                }
                break;
        }
        // The listener calls come first, and the event still goes on to the web view's own
        // handling.
        return super.onTouchEvent(event);
    }

    public interface ScrollCallback{
        void onTouchStateChanged(int type);
    }

    public interface ScrollToBottomListener {
        void onBottomStateChanged(boolean atBottom);
    }
}
