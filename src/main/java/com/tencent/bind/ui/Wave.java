/*
 * Draws an audio-level style animation of fixed-width vertical bars, each centred on the view's
 * horizontal midline. On every onDraw each bar is drawn and then advanced a step: it rises toward
 * a random maximum, falls back, and restarts with a new maximum. Bars nearer the horizontal middle
 * get taller maxima. The view does not schedule its own redraws; it animates only while something
 * keeps invalidating it, such as WaveRefreshTask.
 */
package com.tencent.bind.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

public class Wave extends View {

    private int viewHeight;
    private int spacing;
    private int barWidth;
    private int barCount;

    private Paint paint = new Paint();
    private RectF barRect = new RectF();

    private ArrayList<WaveBar> bars = new ArrayList<>();
    private WaveBar currentBar;

    private float density;
    private Random random = new Random();

    public Wave(Context context) {
        super(context);
        init(context);
    }

    public Wave(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Wave(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        spacing = dpToPx(2);
        barWidth = dpToPx(4);
    }
    private int dpToPx(int dp) {
        return (int) (dp * density + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int viewWidth = canvas.getWidth();
        viewHeight = canvas.getHeight();
        // Bars that fit fully, e.g. 600 px at density 2 gives spacing 4 and width 8, so 600 / 12 =
        // 50 bars.
        barCount = viewWidth / (spacing + barWidth);
        // Bars are created on the first frame and added when the view grows wider.
        if (bars.size() < barCount) {
            // Bars are never removed; when the view narrows, the extra ones are simply not drawn.
            for (int i = bars.size(); i < barCount; ++i) {
                bars.add(new WaveBar());
                resetBar(i);
                bars.get(i).rising = true;
                Log.d("wave", "value=" + bars.get(i).weight);
            }
        }

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#12b7f5"));
        for (int i = 1; i <= barCount; ++i) {
            currentBar = bars.get(i - 1);
            // Bar i covers x from i*(s+b) - b to i*(s+b), e.g. 4..12 for bar 1, so each gap comes
            // before its bar.
            barRect.set((i) * (spacing + barWidth) - barWidth,
                    viewHeight / 2 - (float)(currentBar.height / 2),
                    (i) * (spacing + barWidth),
                    viewHeight / 2 + (float)(currentBar.height / 2));
            canvas.drawRect(barRect, paint);

            // advance each bar's height for the next frame
            if (currentBar.rising) {
                // Rising: add a step while it stays below the maximum, otherwise snap to the
                // maximum. The next frame sees the exact maximum and starts falling, so the peak
                // is held for one frame.
                if (currentBar.height + currentBar.step < currentBar.maxHeight) {
                    currentBar.height += currentBar.step;
                } else {
                    if (currentBar.height == currentBar.maxHeight) {
                        currentBar.rising = false;
                    } else {
                        currentBar.height = currentBar.maxHeight;
                    }
                }
            } else {
                // Falling: once the next step would reach zero or below, the bar gets a new random
                // maximum and rises again.
                if (currentBar.height - currentBar.step <= 0) {
                    resetBar(i - 1);
                    currentBar.rising = true;
                } else {
                    currentBar.height -= currentBar.step;
                }
            }
        }
        super.onDraw(canvas);
    }

    private void resetBar(int index) {
        WaveBar bar = bars.get(index);
        // reset bar weight for determining its max height
        bar.weight = 1 - Math.abs(barCount / 2.0 - index) / (barCount / 2.0);
        // viewHeight comes from the latest onDraw, so the maximum lies in [3, weight * viewHeight
        // + 3).
        bar.maxHeight = Math.random() * bar.weight * viewHeight + 3;   // minimum height is 3
        bar.height = 3.0;
        // The step is the maximum divided by 1 to 4, so a bar reaches its peak in at most four
        // frames.
        bar.step = bar.maxHeight / (random.nextInt(4) + 1);
    }

    class WaveBar {
        double height = 0.0;
        double maxHeight;
        double weight;
        double step;
        boolean rising = true;

        private WaveBar() {
        }
    }

}
