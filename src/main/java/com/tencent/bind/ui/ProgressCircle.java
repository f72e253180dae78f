/*
 * Draws a circular progress indicator: a thin outline circle with the percentage and a "%" sign in
 * its centre, surrounded by a ring of maxProgress small rectangular ticks. The first `progress`
 * ticks are painted in the progress colour and the rest in the background colour. updateGeometry
 * derives the centre, tick radius, tick rectangle and circle radius from the view size, and
 * onMeasure and onSizeChanged both call it. onDraw reads those values. setProgress clamps its
 * input into 0..maxProgress and redraws only when the value changes.
 */
package com.tencent.bind.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressCircle extends View {

    protected float ringWidth;
    protected float tickRadius;
    /**
     * Tick ring height as a fraction of the view radius.
     */
    private float ringRatio = 0.15f;
    /**
     * Each tick's thickness is the ring height divided by this value.
     */
    private float tickDivisor = 5f;

    /**
     * Rectangle centred on the origin; onDraw rotates and translates the canvas so that it lands
     * on the ring.
     */
    private RectF tickRect = new RectF();

    protected float centerX;
    protected float centerY;

    protected int maxProgress = 100;
    protected int progress = 0;

    private float circleRadius;

    private Paint paint = new Paint();

    private float textSize;
    private float percentTextSize;
    private float percentSpacing;

    private float density;
    private int progressColor;
    private int backgroundColor;
    private int outlineColor;
    private int textColor;
    private int percentColor;
    private void initAttributes(Context context, AttributeSet attrs) {
    }

    private void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        progressColor = Color.parseColor("#12b7f5");;
        backgroundColor = Color.parseColor("#f2f2f2");;
        outlineColor = Color.parseColor("#f2f2f2");

        textColor = Color.parseColor("#000000");
        percentColor = Color.parseColor("#e2e2e2");
        textSize = dpToPx(30);
        percentTextSize = dpToPx(20);
        percentSpacing = dpToPx(2);
    }
    private int dpToPx(int dp) {
        // Rounds to the nearest pixel, e.g. 30dp at density 2.75 gives 82.5 + 0.5 = 83.
        return (int) (dp * density + 0.5f);
    }
    private void updateGeometry(int w, int h) {
        centerX = w / 2.0f;
        centerY = h / 2.0f;
        // The integer division happens before widening to float, so w=301, h=400 gives 150, not
        // 150.5.
        float viewRadius = Math.min(w, h) / 2;
        float ringHeight = viewRadius * ringRatio;
        float ringThickness = ringHeight / tickDivisor;
        // Puts the ticks on the middle of the ring band, e.g. viewRadius 150 gives ringHeight
        // 22.5, thickness 4.5 and tickRadius 138.75.
        tickRadius = viewRadius - (ringHeight / 2);
        tickRect.set(-ringThickness/2, -(ringHeight /  2f),
                ringThickness/2, ringHeight / 2);
        ringWidth = ringHeight;

        // Based on the horizontal half-width, minus a 14dp margin and one tick width, e.g. centerX
        // 150 at density 2 gives 150 - 28 - 4.5 = 117.5.
        circleRadius = centerX - dpToPx(14) - tickRect.width();
    }


    public ProgressCircle(Context context) {
        super(context);
        init(context);
    }

    public ProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
        init(context);
    }

    public ProgressCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
        init(context);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // When wider than tall the height spec is used for both. Otherwise the width spec is used
        // for both, which makes the view square.
        if (widthSize > heightSize) {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
        // getWidth and getHeight still hold the previous layout size here (0 before the first
        // layout); onSizeChanged recomputes with the new size.
        updateGeometry(getWidth(), getHeight());
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateGeometry(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The translation comes before save(), so it survives restore() and the tick loop below
        // still has its origin at the centre.
        canvas.translate(centerX, centerY);
        canvas.save();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(outlineColor);
        canvas.drawCircle(0, 0, circleRadius, paint);

        // Equivalent to progress * 100 / maxProgress, truncated, e.g. 30 of 120 gives 25.
        int progressText = (int) (progress * 0.01 / maxProgress * 10000);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        float textWidth = paint.measureText(progressText + "");
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Centres the text vertically on y=0, e.g. top -40 and bottom 10 give (-10 + 40) / 2 = 15.
        int baseline = (-fontMetrics.bottom - fontMetrics.top) / 2;
        canvas.drawText(progressText + "", 0, baseline, paint);


        paint.setColor(percentColor);
        paint.setTextSize(percentTextSize);
        // The text is centre-aligned, so the "%" sits half the number's width plus the spacing
        // plus half its own text size to the right.
        canvas.drawText("%", textWidth / 2 + percentSpacing + percentTextSize / 2, baseline, paint);

        canvas.restore();



        // Anti-aliasing stays on for the shared paint, so it also applies to the outline and text
        // on later frames.
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // Degrees per tick, e.g. 3.6 for 100. Tick 0 sits straight above the centre and the others
        // follow clockwise.
        float angle = 360f / maxProgress;
        for (int i = 0; i < maxProgress; ++i) {
            canvas.save();
            canvas.rotate(angle*i);
            canvas.translate(0, -(tickRadius));
            if (i < progress) {
                paint.setColor(progressColor);
            } else {
                paint.setColor(backgroundColor);
            }
            canvas.drawRect(tickRect, paint);
            canvas.restore();
        }
        super.onDraw(canvas);
    }

    public float getMaxProgress() {
        return maxProgress;
    }

    /**
     * Does not re-clamp the current progress or trigger a redraw.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamps before comparing, e.g. 150 with max 100 becomes 100 and -5 becomes 0.
        progress = Math.max(0, Math.min(maxProgress, progress));
        if (progress != this.progress) {
            this.progress = progress;
            invalidate();
        }
    }
}
