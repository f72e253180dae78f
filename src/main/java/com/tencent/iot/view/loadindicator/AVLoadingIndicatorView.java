/*
 * A loading indicator of three dots side by side whose radii pulse in staggered phases. show makes
 * it visible and runs one endlessly repeating 750 ms linear animator, created on first use, that
 * moves phase from 0 to 1 and invalidates on each step. hide and detaching from the window cancel
 * that animator, and onDraw turns phase into each dot's scale.
 */
package com.tencent.iot.view.loadindicator;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 加载指示器：三个依次缩放的圆点
 */
public class AVLoadingIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    /**
     * Animation position in [0, 1), shared by all three dots.
     */
    private float phase;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF4A90E2);
    }

    public void show() {
        setVisibility(VISIBLE);
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0, 1).setDuration(750);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    phase = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        // Repeated calls to show don't restart an animation that is already running.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void hide() {
        if (animator != null) {
            // Stops the endless animator so it no longer invalidates a hidden view.
            animator.cancel();
        }
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here stops updates to a view that has left the window. A later show starts
        // the animator again.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each dot gets a third of the width. The radius is 80% of half the smaller of that cell
        // width and the view height.
        float cell = getWidth() / 3f, r = Math.min(cell, getHeight()) / 2f * 0.8f;
        for (int i = 0; i < 3; i++) {
            // Dots are offset by a third of a cycle each: at phase 0 their positions are 0, 1/3
            // and 2/3.
            float p = (phase + i / 3f) % 1f;
            // Scale is 1.0 at p = 0 and shrinks to 0.4 at p = 0.5. For example, p = 1/3 gives 0.4
            // + 0.6 * 0.333 = 0.6.
            float scale = 0.4f + 0.6f * Math.abs(1 - 2 * p);
            canvas.drawCircle(cell * i + cell / 2, getHeight() / 2f, r * scale, paint);
        }
    }
}
