/*
 * Draws a row of rounded vertical bars that stretch and shrink around the view's horizontal centre
 * line, like a level meter. A main-looper handler ticks every 60 ms, adds the real elapsed time to
 * a shared clock and invalidates the view. onDraw turns that clock into each bar's length. All
 * bars share one period but have staggered phase offsets, so the motion ripples across the row.
 * Ticking starts on attach and stops on detach, and start() and stop() can resume or pause it.
 */
package com.tencent.iot.view.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.xiaowei.R;

public class FluentMusicSymbolView extends View {
    private static final int strokeColor = Color.parseColor("#009fff");
    /**
     * Message code that marks tick messages, so start() and stop() can remove exactly those.
     */
    private static int refreshMessage = 4676;
    /**
     * Animation clock in ms. It grows only while ticks run, so a paused view resumes at the same
     * phase.
     */
    private long elapsedTime = 0;
    /**
     * Phase offset in ms for the bar being drawn, recomputed for each bar in onDraw.
     */
    private float barPhase;
    //the period for playing a cycle (ms)
    private int period = 200;
    //upper and lower bound of the bar length, relative to half the view height
    private float maxScale = 0.5f, minScale = 0.2f;
    //horizontal spacing between the bars
    private float barSpacing;
    private int viewWidth, viewHeight;
    private float startX;
    private float widthRatio = 0.5f;
    private float strokeWidthRatio = 0.05f;
    private int barCount = 4;
    private long lastFrameTime;
    private Paint paint = new Paint();
    private String logTag = "FluentMusicSymbolView";
    private  Handler tickHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == refreshMessage)
            {
                long currentTimeMillis = System.currentTimeMillis();
                // Adds the real time since the last tick rather than a fixed 60 ms, so late ticks
                // do not slow the animation.
                elapsedTime += currentTimeMillis - lastFrameTime;
                lastFrameTime = currentTimeMillis;
                // Re-posts itself every 60 ms until stop() or detach.
                tickHandler.sendEmptyMessageDelayed(refreshMessage, 60);
                FluentMusicSymbolView.this.invalidate();
            }
        }
    };
    public FluentMusicSymbolView(Context context) {
        this(context, null);
    }

    public FluentMusicSymbolView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FluentMusicSymbolView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(strokeColor);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FluentMusicSymbolView, defStyleAttr, 0);
        int indexCount = a.getIndexCount();

        // Only attributes set in XML are visited, so any attribute that is absent leaves its field
        // at its default value.
        for (int i = 0; i < indexCount; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case 0:
                    barCount = a.getInt(attr, 4);
                    // The clamp keeps barCount - 1 above zero, and both updateLayout and onDraw
                    // divide by it.
                    if (barCount < 2) barCount = 2;
                    break;
                case 5:
                    widthRatio = a.getFloat(attr, 0.5f);
                    break;
                case 4:
                    period = a.getInt(attr, 200);
                    break;
                case 3:
                    minScale = a.getFloat(attr, 0.2f);
                    break;
                case 2:
                    maxScale = a.getFloat(attr, 0.5f);
                    break;
                case 1:
                    strokeWidthRatio = a.getFloat(attr, 0.05f);
                    break;
            }
        }
        a.recycle();
    }

    /** 开始动画：记录起始时间并发出第一次刷新 */
    public void start() {
        // Clearing pending ticks first means a second start(), such as on attach after a manual
        // call, does not run two tick chains at once.
        tickHandler.removeMessages(refreshMessage);
        // Resetting this keeps the time spent stopped out of elapsedTime.
        lastFrameTime = System.currentTimeMillis();
        tickHandler.sendEmptyMessage(refreshMessage);
    }

    public void stop() {
        // Only pending ticks are dropped, and elapsedTime keeps its value.
        tickHandler.removeMessages(refreshMessage);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    private void updateLayout(){
        //line interval
        barSpacing = viewWidth * widthRatio / (barCount - 1);

        // Centres the bar span. With width 100, widthRatio 0.5 and 4 bars, startX is 25 and
        // spacing is 50 / 3 ≈ 16.7, so bars sit from x = 25 to 75 with a 5 px stroke.
        startX = viewWidth / 2f * (1 - widthRatio);
        paint.setStrokeWidth(strokeWidthRatio * viewWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        viewWidth = getWidth();
        viewHeight = getHeight();
        updateLayout();
        for(int i = 0; i < barCount; i++){
            float cx = startX + i * barSpacing;
            // The asin argument runs from 1 for the first bar to -1 for the last, and period / 2π
            // turns the angle into ms. With 4 bars and period 200, the offsets are 50 (a quarter
            // cycle), about 10.8, about -10.8 and -50.
            barPhase = (float)(period / 6.283185005187988 * (Math.asin((1 * (barCount - 1 - 2 * i) * 1f) / (barCount - 1))));
            // Each bar spans centre ± a half-length of viewHeight / 2 times a sine that swings
            // between minScale and maxScale once per period. At height 100 with the defaults, that
            // half-length swings from 10 to 25 px.
            canvas.drawLine(cx, (float)(viewHeight / 2 * (1 + ((maxScale - minScale) / 2f * (Math.sin(6.283185005187988 * (elapsedTime  + barPhase) / period)) + (maxScale + minScale) / 2f))), cx, (float)(viewHeight / 2 * (1 - ((maxScale - minScale) / 2f * (Math.sin(6.283185005187988 * (elapsedTime  + barPhase) / period)) + (maxScale + minScale) / 2f))), paint);
        }
    }
}
