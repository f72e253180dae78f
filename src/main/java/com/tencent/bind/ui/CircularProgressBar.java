/*
 * Ring progress view. Every setter changes a paint or the progress and calls postInvalidate, and
 * onDraw draws a full rim and then an arc whose sweep is the progress in degrees.
 */
package com.tencent.bind.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 环形进度条：底环加进度弧，进度取值0-360（角度），可在非主线程设置。
 */
public class CircularProgressBar extends View {

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Volatile, so a value set from a worker thread is seen by onDraw on the UI thread.
     */
    private volatile int progress = 0;

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        rimPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        // The rim is transparent by default, so only the arc shows until setRimColor is called.
        // Both strokes start 2 px wide.
        rimPaint.setColor(Color.TRANSPARENT);
        barPaint.setColor(Color.GRAY);
        setRimWidth(2);
        setBarWidth(2);
    }

    public void setRimWidth(int width) {
        rimPaint.setStrokeWidth(width);
        postInvalidate();
    }

    public void setRimColor(int color) {
        rimPaint.setColor(color);
        postInvalidate();
    }

    public void setBarWidth(int width) {
        barPaint.setStrokeWidth(width);
        postInvalidate();
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        postInvalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by half the wider stroke so the stroke stays inside the view. For example, a 6 px
        // bar and a 2 px rim give an inset of 3.
        float inset = Math.max(rimPaint.getStrokeWidth(), barPaint.getStrokeWidth()) / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // Starts at -90, the top, and sweeps clockwise. A value of 90 draws a quarter ring to the
        // right side, and values above 360 are capped at a full ring.
        canvas.drawArc(bounds, -90, Math.min(progress, 360), false, barPaint);
    }
}
