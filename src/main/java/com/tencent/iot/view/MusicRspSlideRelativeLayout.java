/*
 * A RelativeLayout that detects a downward slide, then calls SlideCallback.onSlide. It recognises
 * either a drag more than slideThreshold pixels below the down point, or a release whose downward
 * velocity exceeds 1000 pixels per second and is at least the horizontal velocity.
 */
package com.tencent.iot.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.RelativeLayout;

/**
 * Watches every touch on this layout for a downward slide. A recognised slide consumes the event,
 * so children receive a cancel instead of it.
 */
public class MusicRspSlideRelativeLayout extends RelativeLayout {
    private SlideCallback slideCallback;
    private int downY = 0;
    private int moveY = 0;
    private VelocityTracker velocityTracker;
    /**
     * Static, so it is shared by all instances and set by the last constructor that got an
     * Activity context; 400 pixels applies only if none did.
     */
    private static float slideThreshold = 400;

    public MusicRspSlideRelativeLayout(Context context) {
        this(context, null);
    }

    public MusicRspSlideRelativeLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public MusicRspSlideRelativeLayout(Context context, AttributeSet attributeSet, int resID) {
        super(context, attributeSet, resID);
        DisplayMetrics dm = new DisplayMetrics();
        if (context instanceof Activity) {
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            double screenHeight = dm.heightPixels;
            // Twenty percent of screen height; for a 1920-pixel-high screen that is 384 pixels.
            slideThreshold = (float) (0.2 * screenHeight);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (handleSlideTouch(ev)) {
            // A copy of the event with its action changed to cancel lets children end any gesture
            // they started; the copy is recycled after dispatch.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean handleSlideTouch(MotionEvent ev) {


        // After a slide recycles the tracker, the next event creates a fresh one, so later samples
        // start clean.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = (int) ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                moveY = (int) ev.getY();
                if (moveY - downY > slideThreshold) {
                    // Moving downY to the current point means another onSlide in the same gesture
                    // needs a further threshold-length drag.
                    downY = moveY;
                    if (slideCallback != null) {
                        slideCallback.onSlide();
                    }
                    if (velocityTracker != null) {
                        velocityTracker.clear();
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    return true;
                }
                if (velocityTracker != null) {
                    // A unit of 1000 gives pixels per second, matching the 1000 compared on
                    // release.
                    velocityTracker.computeCurrentVelocity(1000);
                }
                break;
            case MotionEvent.ACTION_UP:

                // Example: a release at 1500 px/s down and 200 px/s sideways triggers, while an
                // upward release has negative Y velocity and never passes.
                if ((velocityTracker.getYVelocity() >= velocityTracker.getXVelocity() && velocityTracker.getYVelocity() > 1000)) {
                    if (slideCallback != null) {
                        slideCallback.onSlide();
                    }
                    if (velocityTracker != null) {
                        velocityTracker.clear();
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    return true;
                }
                break;

            default:
                break;
        }
        return false;
    }

    public void setMusicCallback(SlideCallback listener) {
        slideCallback = listener;
    }

    public interface SlideCallback {
        void onSlide();
    }

}
