/*
 * Clips the image to a circle or a rounded rectangle and can draw a border on top. Each draw
 * rebuilds the clip path from the current size, draws the image inside it, then strokes the border
 * outside the clip.
 */
package com.tencent.iot.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形或圆角图片，可带描边
 */
public class ExpandRoundImageView extends ImageView {
    public enum RoundType { CIRCLE, ROUND_CORNER }

    private RoundType roundType = RoundType.CIRCLE;
    private float cornerRadius;
    private int borderWidth = 0;
    private int borderColor = 0xFFFFFFFF;
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ExpandRoundImageView(Context context) {
        this(context, null);
    }

    public ExpandRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 dp converted to pixels, e.g. 24 px at density 3.
        cornerRadius = 8 * context.getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setRoundType(RoundType type) {
        roundType = type;
        invalidate();
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Reset on each draw so the border inset below never accumulates.
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        // For CIRCLE, the radius is half the shorter side. A 200×100 view gets r = 50, which gives
        // a pill shape.
        float r = roundType == RoundType.CIRCLE ? Math.min(getWidth(), getHeight()) / 2f : cornerRadius;
        clipPath.addRoundRect(rect, r, r, Path.Direction.CW);
        // save/restore limits the clip to the image, so the border is drawn unclipped.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
        if (borderWidth > 0) {
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            // Insets by half the stroke so the whole stroke stays inside the view, e.g. width 4
            // insets 2 px on each side.
            rect.inset(borderWidth / 2f, borderWidth / 2f);
            canvas.drawRoundRect(rect, r, r, borderPaint);
        }
    }
}
