/*
 * A circular progress indicator. It always draws a filled circle; when progress is above zero it
 * also draws a ring arc starting at twelve o'clock and the progress number centred inside. Radius,
 * ring width and both colours are read by index from the TasksCompletedView styleable at
 * construction, and the paints are built once from them. setProgress stores the value and
 * schedules a redraw.
 */
package com.tencent.iot.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.xiaowei.R;

public class TasksCompletedView extends View {

    // 画实心圆的画笔
    private Paint fillPaint;
    // 画圆环的画笔
    private Paint strokePaint;
    // 画进度文字的画笔
    private Paint textPaint;
    // 圆环颜色
    private int strokeColor;
    // 实心圆颜色
    private int fillColor;
    private float textHeight;
    private float textWidth;
    private int centerY;
    private int centerX;

    private float radius;
    // 圆环的宽度
    private float strokeWidth;
    // 圆弧的半径
    private float arcRadius;
    // 最大进度
    private int maxProgress = 100;
    // 当前进度
    private int progress;
    public TasksCompletedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initPaints();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TasksCompletedView, 0, 0);
        // The attributes are read by position: index 0 is fill colour, 1 radius, 2 stroke colour
        // and 3 stroke width. Missing values fall back to 50 px, 4 px and opaque white.
        radius = ta.getDimension(1, 50);
        strokeWidth = ta.getDimension(3, 4);
        fillColor = ta.getColor(0, 0xFFFFFFFF);
        strokeColor = ta.getColor(2, 0xFFFFFFFF);
        ta.recycle();
        // The arc's path sits half a stroke outside the filled circle, so the ring's inner edge
        // meets it. For example, 50 + 4 / 2 = 52, so the stroke covers 50 to 54.
        arcRadius = radius + strokeWidth / 2;
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setARGB(255, 0, 172, 237);
        // The text size is half the radius, for example 25 px for the default radius of 50.
        textPaint.setTextSize(radius / 2);

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        textHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        canvas.drawCircle(centerX, centerY, radius, fillPaint);
        if (progress > 0) {
            RectF oval = new RectF();
            oval.left = centerX - arcRadius;
            oval.top = centerY - arcRadius;
            oval.right = arcRadius * 2 + (centerX - arcRadius);
            oval.bottom = arcRadius * 2 + (centerY - arcRadius);
            // The sweep is a fraction of 360 starting at -90 degrees, which is the top. Example:
            // progress 25 of 100 gives 90 degrees, running from the top to three o'clock.
            canvas.drawArc(oval, -90, ((float) progress / maxProgress) * 360, false, strokePaint);
            String percent = progress + "";
            textWidth = textPaint.measureText(percent, 0, percent.length());
            // The text is centred horizontally on its measured width, and the baseline sits a
            // quarter of the text height below the centre.
            canvas.drawText(percent, centerX - textWidth / 2, centerY + textHeight / 4, textPaint);
        }
    }

    /**
     * postInvalidate may be called from a non-UI thread, so progress can be pushed from background
     * work.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }
}
