/*
 * Draws a toggle switch whose track color and thumb position follow progress, a float from 0 (off)
 * to 1 (on). setChecked animates progress toward the new state over 200 ms, or sets it at once
 * when the view is not attached to a window; onDraw reads it on every frame. The listener from
 * setAnimatorListener is added to each new animator, so it hears that animation's events.
 */
package com.tencent.iot.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮，切换时滑块动画；动画结束回调setAnimatorListener设入的监听
 */
public class SwitchButton extends CompoundButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Ranges from 0 to 1 and drives both the track color and the thumb position.
     */
    private float progress;
    private ValueAnimator animator;
    private Animator.AnimatorListener animatorListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // Syncs progress with whatever checked state the superclass constructor left, so the first
        // draw matches it without an animation.
        progress = isChecked() ? 1 : 0;
    }

    public void setAnimatorListener(Animator.AnimatorListener listener) {
        animatorListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        // Computed before super.setChecked, which changes isChecked().
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (!changed) {
            return;
        }
        if (animator != null) {
            // Stops a running animation so two animators never write progress at once. The new one
            // starts from wherever the old one stopped.
            animator.cancel();
        }
        // Before the view is attached there is nothing to animate, so the thumb jumps straight to
        // its end position.
        if (!isAttachedToWindow()) {
            progress = checked ? 1 : 0;
            return;
        }
        // Starts from the current progress. For example, reversing at 0.4 animates 0.4 to 0 over
        // the full 200 ms.
        animator = ValueAnimator.ofFloat(progress, checked ? 1 : 0).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        if (animatorListener != null) {
            // The same listener is added to every new animator, so it also hears the cancel of an
            // earlier animator that was still running.
            animator.addListener(animatorListener);
        }
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // Default size is 50x30dp. resolveSize keeps it unless the parent's spec forces or caps
        // another size.
        setMeasuredDimension(resolveSize((int) (50 * d), widthMeasureSpec), resolveSize((int) (30 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), w = getWidth(), r = h / 2;
        int off = 0xFFDDDDDD, on = 0xFF4A90E2;
        // Each channel is blended linearly from the off color to the on color. At progress 0.5,
        // red = 221 + (74 - 221) * 0.5 = 147.5, which truncates to 147.
        int red = (int) (((off >> 16) & 0xFF) + (((on >> 16) & 0xFF) - ((off >> 16) & 0xFF)) * progress);
        int green = (int) (((off >> 8) & 0xFF) + (((on >> 8) & 0xFF) - ((off >> 8) & 0xFF)) * progress);
        int blue = (int) ((off & 0xFF) + ((on & 0xFF) - (off & 0xFF)) * progress);
        // Recombines the channels with full alpha.
        paint.setColor(0xFF000000 | (red << 16) | (green << 8) | blue);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(0xFFFFFFFF);
        // The thumb centre travels from r to w - r. For w = 100 and h = 60 that is 30 to 70, and
        // radius r - 2 leaves a 2px rim of track.
        canvas.drawCircle(r + (w - 2 * r) * progress, r, r - 2, paint);
    }
}
