/*
 * An image that draws a red numbered badge in its top-right corner over the normal image.
 * setTextNum stores the count and invalidates, and onDraw paints the badge only while the count is
 * positive.
 */
package com.tencent.iot.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 右上角带红点数字的图片
 */
public class RedPointImageView extends ImageView {
    private int num = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RedPointImageView(Context context) {
        this(context, null);
    }

    public RedPointImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** num 小于等于0时不显示红点 */
    public void setTextNum(int num) {
        this.num = num;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (num <= 0) {
            return;
        }
        float d = getResources().getDisplayMetrics().density;
        // The badge radius is 7dp. At density 2 that is 14px, so the centre sits at (width - 14,
        // 14) and the circle touches the top and right edges.
        float r = 7 * d;
        float cx = getWidth() - r, cy = r;
        paint.setColor(Color.RED);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(9 * d);
        paint.setTextAlign(Paint.Align.CENTER);
        // Counts above 99 are capped to the text "99+".
        String text = num > 99 ? "99+" : String.valueOf(num);
        // Text is drawn from its baseline. Since ascent is negative, subtracting half of ascent +
        // descent moves the glyphs down so they are centred vertically on cy.
        canvas.drawText(text, cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
