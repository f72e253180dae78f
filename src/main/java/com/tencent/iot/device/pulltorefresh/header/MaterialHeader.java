/*
 * Draws a circular progress drawable as a pull-to-refresh header and keeps it in step with the
 * refresh frame's callbacks. While the header is pulled with status 2, the drawable's alpha, trim,
 * arrow and rotation follow the pull percent. When a refresh begins, the drawable starts spinning.
 * setPtrFrameLayout must be called to register the refresh-complete hook. That hook plays a 200 ms
 * fade-out that shrinks the shared scale field, which onDraw applies, and then completes the
 * deferred runnable so the frame can finish closing.
 */
package com.tencent.iot.device.pulltorefresh.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.tencent.iot.device.pulltorefresh.PtrFrameLayout;

import unnamed.DeferredRunnable;
import unnamed.MaterialProgressDrawable;
import unnamed.PtrIndicator;
import unnamed.PtrUIHandler;

public class MaterialHeader extends View implements PtrUIHandler {

    /**
     * Owned by this view. It is created in init and draws through this view's callback, so every
     * redraw request it makes ends in invalidate().
     */
    private MaterialProgressDrawable progressDrawable;
    /**
     * Scale applied around the drawable's center in onDraw. The fade-out animation lowers it
     * toward 0, and onUIReset restores it to 1 so the next pull is visible again.
     */
    private float scale = 1f;

    private PtrFrameLayout ptrFrameLayout;

    public MaterialHeader(Context context) {
        super(context);
        init();
    }

    public MaterialHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaterialHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The runnable is handed to the frame as its refresh-complete hook. When the frame runs it,
     * the fade-out starts, and only the end of that animation calls complete(), so the frame's
     * completion waits for the fade.
     */
    public void setPtrFrameLayout(PtrFrameLayout frame) {
        DeferredRunnable cancelRunnable = new DeferredRunnable() {
            @Override
            public void run() {
                MaterialHeader.this.startAnimation(fadeOutAnimation);
            }
        };

        fadeOutAnimation.setDuration(200);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cancelRunnable.complete();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });


        // The frame is stored before the hook is registered on it, so ptrFrameLayout is non-null
        // whenever the hook can fire.
        this.ptrFrameLayout = frame;
        ptrFrameLayout.setRefreshCompleteHook(cancelRunnable);
    }

    private void init() {
        progressDrawable = new MaterialProgressDrawable(getContext(), this);
        // Opaque white background for the circle (ARGB 0xFFFFFFFF).
        progressDrawable.setBackgroundColor(0xFFFFFFFF);
        // Without this callback, the drawable's own animation frames would not reach
        // invalidateDrawable below and the spinner would not redraw.
        progressDrawable.setCallback(this);
    }

    @Override
    public void invalidateDrawable(Drawable dr) {
        // View's default invalidateDrawable only redraws for drawables it recognises as its own,
        // and progressDrawable is not a background, so it is matched here by reference.
        if (dr == progressDrawable) {
            invalidate();
        } else {
            super.invalidateDrawable(dr);
        }
    }

    public void setColorSchemeColors(int[] colors) {
        progressDrawable.setColorSchemeColors(colors);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes from the parent spec unchanged. Height is forced to exactly the drawable's
        // intrinsic height plus vertical padding, so the header is never taller than the spinner
        // needs.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(progressDrawable.getIntrinsicHeight() + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int size = progressDrawable.getIntrinsicHeight();
        // Bounds are a square at the origin sized by intrinsic height. onDraw moves the canvas
        // instead of moving these bounds.
        progressDrawable.setBounds(0, 0, size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        Rect rect = progressDrawable.getBounds();
        // Centers the drawable horizontally. For example, with measured width 1080, intrinsic
        // width 120 and no padding, x = 0 + (1080 − 120) / 2 = 480.
        canvas.translate(getPaddingLeft() + (getMeasuredWidth() - progressDrawable.getIntrinsicWidth()) / 2, getPaddingTop());
        // Scaling around the bounds' own center shrinks the circle in place rather than toward the
        // top-left corner.
        canvas.scale(scale, scale, rect.exactCenterX(), rect.exactCenterY());
        progressDrawable.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        scale = 1;
        progressDrawable.stop();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        progressDrawable.setAlpha(0xFF);
        progressDrawable.start();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        progressDrawable.stop();

    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // The percent is capped at 1, so pulling past the refresh point does not grow the trim,
        // arrow or alpha further.
        float percent = Math.min(1f, ptrIndicator.getPercent());
        if (status == 2) {
            progressDrawable.setAlpha((int) (0xFF * percent));
            progressDrawable.setArrowEnabled(true);
            // Trim end is 0.8 × percent, capped at 0.8. At percent 0.5 the arc covers 0 to 0.4.
            progressDrawable.setStartEndTrim(0f, Math.min(0.8f, percent * 0.8f));
            progressDrawable.setArrowScale(Math.min(1f, percent));
            // Rotation rises linearly with the pull. At percent 0.5 it is (−0.25 + 0.2 + 1.0) ×
            // 0.5 = 0.475, and at percent 1 it is (−0.25 + 0.4 + 2) × 0.5 = 1.075.
            progressDrawable.setProgressRotation((-0.25f + 0.4f * percent + percent * 2) * 0.5f);
            invalidate();
        }
    }

    private Animation fadeOutAnimation = new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            // Shrinks and fades together: at interpolated time 0.5, scale is 0.5 and alpha is
            // (int)(255 × 0.5) = 127. Because the animation runs on this view, each frame also
            // triggers onDraw with the new scale.
            scale = 1f - interpolatedTime;
            progressDrawable.setAlpha((int) (0xFF * scale));
            invalidate();
        }
    };
}
