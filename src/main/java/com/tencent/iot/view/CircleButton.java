/*
 * Draws a filled circle behind its image, with the colour chosen from the enabled and pressed
 * state on each draw.
 */
package com.tencent.iot.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形按钮，按下时颜色加深
 */
public class CircleButton extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleButton(Context context) {
        this(context, null);
    }

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws so a press or release updates the circle colour at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Disabled takes priority over pressed, so a disabled view always stays grey.
        paint.setColor(!isEnabled() ? 0xFFB0B0B0 : isPressed() ? 0xFF2A6FC0 : 0xFF4A90E2);
        // Centred, with a radius of half the shorter side, e.g. 120×80 gives 40. It is drawn
        // before super so the image sits on top.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
        super.onDraw(canvas);
    }
}
