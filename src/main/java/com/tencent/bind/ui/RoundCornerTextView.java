/*
 * Paints a TextView's background and text itself in one of two modes. Normally it draws a stadium
 * shape: straight top and bottom edges joined by half circles whose diameter is the view height.
 * It fills and outlines that shape and centres the text inside. Once setAnimatorTime is called it
 * switches to a countdown that draws a filled circle, a shrinking arc and the remaining whole
 * seconds. Callers drive that countdown through setAnimatorFraction, which redraws on every call.
 * The countdown mode stays on until the view is detached. onMeasure sizes the view to the text
 * bounds plus padding unless a dimension is exact.
 */
package com.tencent.bind.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tencent.iot.R;

public class RoundCornerTextView extends TextView {

    private int fillColor;

    private int defaultFillColor = 0xffaaaaaa;
    private int borderColor;

    /**
     * Stroke width in pixels. Shapes are inset by half of it so the stroke stays inside the view.
     */
    private int borderWidth = 4;
    private int defaultBorderColor;
    private int textColor;


    private Rect textBounds = new Rect();

    private Paint fillPaint;
    private Paint borderPaint;
    private TextPaint textPaint;

    private Path arcPath = new Path();
    private RectF rightArcRect = new RectF();
    private RectF leftArcRect = new RectF();
    private RectF animArcRect = new RectF();

    /**
     * Runs from 0 at the start of the countdown to 1 at the end; it drives both the arc sweep and
     * the seconds shown.
     */
    private float animatorFraction;

    /**
     * Total countdown length in milliseconds.
     */
    private long animatorTime;

    private volatile boolean animating = false;
    private String logTag = "RoundCornerTextView";

    public RoundCornerTextView(Context context) {
        this(context, null);
    }

    public RoundCornerTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        defaultBorderColor = getResources().getColor(R.color.dark_blue);
        textColor = getResources().getColor(R.color.dark_blue);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(defaultFillColor);
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(defaultBorderColor);
        // This is the TextView's own paint, so text size changes made through the superclass
        // affect the bounds measured here.
        textPaint = this.getPaint();
        textPaint.setColor(textColor);
    }

    /**
     * Empty text leaves textBounds unchanged, so the previous text's size is still reported.
     */
    private void getTextBound() {
        String text = this.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
        }
    }

    private int getTextBoundWidth() {
        getTextBound();
        return textBounds.width();
    }

    private int getTextBoundHeight() {
        getTextBound();
        return textBounds.height();
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        // onMeasure depends on the text bounds, so a size change needs a new layout pass and not
        // just a redraw.
        requestLayout();
    }


    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        invalidate();
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        textColor = color;
        getPaint().setColor(textColor);
        invalidate();
    }

    public void setFillColor(int color) {
        fillColor = color;
        fillPaint.setColor(fillColor);
        invalidate();
    }

    public void setBorderColor(int color) {
        borderColor = color;
        borderPaint.setColor(borderColor);
        invalidate();
    }

    public void setAnimatorFraction(float fraction) {
        animatorFraction = fraction;
        invalidate();
    }

    public void setAnimatorTime(long time) {
        animatorTime = time;
        // Only switches mode and does not invalidate; the first countdown frame appears on the
        // next redraw, e.g. the next setAnimatorFraction call.
        animating = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (animating) {

            int w = getWidth();
            int h = getHeight();
            // The circle uses the smaller side and is anchored at the top-left, with its centre at
            // (radius, radius).
            int size = w < h ? w : h;
            int radius = size / 2;
            canvas.drawCircle(radius, radius, radius - borderWidth/2, fillPaint);

            animArcRect.set(borderWidth/2, borderWidth/2,
                    size - borderWidth/2, size - borderWidth/2);

            // Remaining part of the circle, e.g. fraction 0.25 gives a 270-degree arc.
            float sweep = 360f * (1 - animatorFraction);
            arcPath.reset();
            arcPath.moveTo(radius, borderWidth / 2);
            // The arc starts at the top (-90 degrees) and sweeps clockwise.
            arcPath.arcTo(animArcRect, -90, sweep);
            canvas.drawPath(arcPath, borderPaint);
            // Remaining seconds, truncated, e.g. fraction 0.25 of 10000 ms gives 7.5, shown as 7.
            String text = (int) ((1.0f - animatorFraction) * animatorTime / 1000.0f) + "";
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            canvas.drawText(text, radius - textBounds.width()/2, radius + textBounds.height()/2, textPaint);

        } else {
            arcPath.reset();
            int w = getWidth();
            int h = getHeight();
            // Builds the shape clockwise, e.g. w=200, h=60: the top edge runs from x=30 to x=170,
            // the right half circle lies in 142..198, the bottom edge runs back, and the left half
            // circle goes from 90 to 270 degrees.
            arcPath.moveTo(h/2, borderWidth/2);
            arcPath.lineTo(w - h/2, borderWidth/2);
            rightArcRect.set(w - h + borderWidth/2, borderWidth/2,
                    w - borderWidth/2, h - borderWidth/2);
            arcPath.arcTo(rightArcRect, -90, 180);
            arcPath.lineTo(h/2, h - borderWidth/2);
            leftArcRect.set(borderWidth/2, borderWidth/2,
                    h -borderWidth/2, h - borderWidth/2);
            arcPath.arcTo(leftArcRect, 90, 180);
            // Fill first so the border stroke is painted on top of it.
            canvas.drawPath(arcPath, fillPaint);
            canvas.drawPath(arcPath, borderPaint);
            // Centred by glyph bounds; the baseline is half the view height plus half the text
            // height.
            canvas.drawText(getText().toString(), w/2 - getTextBoundWidth()/2,
                    getHeight()/2 + getTextBoundHeight()/2, textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Outside EXACTLY mode the size is the tight glyph bounds plus padding, e.g. a 120 px wide
        // text with 16 px padding on each side gives 152.
        int width = (int) (widthMode == MeasureSpec.EXACTLY ? widthSize :
                getTextBoundWidth() + getPaddingLeft() + getPaddingRight());

        int height = (int) (heightMode == MeasureSpec.EXACTLY ? heightSize :
                getTextBoundHeight() + getPaddingTop() + getPaddingBottom());

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Resets to the normal shape so a reattached view does not resume the countdown drawing.
        animating = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
}
