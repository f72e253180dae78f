/*
 * A circular play/pause button drawn directly on the canvas. The ring is always drawn. While
 * playing it adds a progress arc proportional to curTime / periodTime and two vertical bars; when
 * stopped it draws a triangle instead. A main-thread Handler ticks once a second, adds the real
 * elapsed seconds to curTime and redraws. A click toggles the state, notifies the listener, then
 * starts or stops the ticking. On detach, pending messages are removed and the view remembers
 * whether ticking was active so that reattaching can resume it.
 */
package com.tencent.iot.music.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.device.QLog;

import unnamed.DisplayUtils;

public class PlayBtn extends View implements View.OnClickListener {

    private static final int ringColor = Color.parseColor("#009fff");
    private static final int progressColor = Color.parseColor("#009fff");
    /**
     * Message codes for the one-second progress tick and for a single redraw.
     */
    private static int progressMsg = 0x1234;
    private static int invalidateMsg = 0x1235;
    private static int updateIntervalMs = 1000;

    //画笔
    private Paint ringPaint;
    private Paint progressPaint;
    private Paint iconPaint;
    //外环的线条宽度和进度条的线条宽度
    public static int strokeWidthDp = 1;
    private static int strokeWidthPx;
    private static int progressWidthPx;
    private static int progressWidthDp = 2;
    //当前进度和总时长
    private float curTime;
    /**
     * Defaults to 100 until setPeriodTime is called; it uses the same unit as curTime, which the
     * tick advances in seconds.
     */
    private float periodTime;
    private int defaultPeriod = 100;
    //是否正在播放
    private boolean playing = true;

    private String logTag = "PlayBtnPlayStateChanged";
    //播放状态监听
    private PlayStateListener clickListener;
    private long lastTickTime;
    // Whether the tick chain was running when the view was detached.
    private boolean resumeOnAttach;

    public PlayBtn(Context context) {
        super(context);
        periodTime = defaultPeriod;
        initPaints(context);
    }

    public PlayBtn(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        periodTime = defaultPeriod;
        initPaints(context);
    }

    public PlayBtn(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        periodTime = defaultPeriod;
        initPaints(context);
    }

    private void initPaints(Context context) {
        //初始化外环的画笔
        strokeWidthPx = DisplayUtils.dpToPx(context, strokeWidthDp);
        progressWidthPx = DisplayUtils.dpToPx(context, progressWidthDp);
        ringPaint = new Paint();
        ringPaint.setColor(ringColor);
        ringPaint.setStrokeWidth(strokeWidthPx);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);
        //初始化进度条的画笔
        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(progressWidthPx);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);
        //初始化icon的画笔
        iconPaint = new Paint();
        iconPaint.setColor(progressColor);
        iconPaint.setStyle(Paint.Style.FILL);
        iconPaint.setAntiAlias(true);
        //默认可点击
        setClickable(true);
        setOnClickListener(this);
    }


    public void startProgress() {
        QLog.e(logTag,2,"startProgress");
        // Clears any pending tick first so only one chain runs; stopProgress also sets playing
        // false and queues a redraw, which the next line undoes.
        stopProgress();
        playing = true;
        // Sets the baseline so the first tick adds only the time since this call.
        lastTickTime = System.currentTimeMillis();
        handler.sendEmptyMessage(progressMsg);
    }

    public void stopProgress() {
        QLog.e(logTag,2,"stopProgress");
        playing = false;
        resumeOnAttach = false;
        // Only the tick messages are removed; the queued redraw still runs and switches the
        // drawing to the triangle.
        handler.sendEmptyMessage(invalidateMsg);
        handler.removeMessages(progressMsg);
    }

    public void setCurTime(float curTime) {
        // Does not redraw; the new value appears on the next tick or invalidation.
        this.curTime = curTime;
        QLog.e(logTag,2,"setCurTime: " + curTime);
    }

    public float getCurTime() {
        return curTime;
    }

    public void setPeriodTime(float periodTime) {
        this.periodTime = periodTime;
        QLog.e(logTag,2,"setPeriodTime: " + periodTime);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        //控件的宽度和高度
        int width = getWidth();
        int height = getHeight();
        // Uses the smaller side, so everything is drawn in the top-left square of that size.
        width = width < height ? width : height;
        //控件中心圆点
        int x = width / 2;
        int y = width / 2;
        //画外环
        canvas.drawCircle(x, y, x - strokeWidthPx / 2, ringPaint);
        //画中内容
        if (playing) {
            //画进度条
            RectF rectF = new RectF(strokeWidthPx + progressWidthPx / 2, strokeWidthPx + progressWidthPx / 2, width - strokeWidthPx - progressWidthPx / 2, width - strokeWidthPx - progressWidthPx / 2);
            // For example, curTime 25 with periodTime 100 gives 90 degrees, drawn clockwise from
            // the 3 o'clock position; values past periodTime give more than 360 degrees, which
            // draws a full circle.
            float progressDegrees = curTime * 1.0f / periodTime * 360;
            canvas.drawArc(rectF, 0, progressDegrees, false, progressPaint);
            //画图标'll'
            int startX = 0;
            int startY = 0;

            // Integer division places the bars at one third and two thirds of the width, running
            // from a quarter to three quarters down; width 100 gives x 33 and 66, y 25 to 75.
            startX = width / 3;
            startY = width / 4;
            float verticalStopX = startX;
            float verticalStopY = width * 3 / 4;
            canvas.drawLine(startX, startY, verticalStopX, verticalStopY, progressPaint);

            startX = width * 2 / 3;
            startY = width / 4;
            float verticalStopX2 = startX;
            float verticalStopY2 = width * 3 / 4;
            canvas.drawLine(startX, startY, verticalStopX2, verticalStopY2, progressPaint);
        } else {
            QLog.e(logTag,2,"stop isPlaying");
            //绘制中心播放按钮
            Path path = new Path();
            // Despite its name, width / 3 acts as the circumradius of an equilateral triangle
            // pointing right. For width 90, the vertices are (30, 19.0), (75, 45) and (30, 71.0).
            float halfWidth = width / 3.0f;
            path.moveTo(x - halfWidth / 2.0f, (float) (y - halfWidth * (Math.sqrt(3) / 2)));
            path.lineTo(x + halfWidth, y);
            path.lineTo(x - halfWidth / 2, (float) (y + halfWidth * (Math.sqrt(3) / 2)));
            path.close();
            canvas.drawPath(path, iconPaint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // lastTickTime is not reset here, so the first tick after reattaching adds the whole time
        // spent detached to curTime.
        if (resumeOnAttach) {
            resumeOnAttach = false;
            handler.sendEmptyMessage(progressMsg);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Must be read before the messages are removed below, or it would always be false.
        resumeOnAttach = handler.hasMessages(progressMsg);
        handler.removeMessages(progressMsg);
        handler.removeMessages(invalidateMsg);
        super.onDetachedFromWindow();
    }

    public void setListener(PlayStateListener clickListener) {
        this.clickListener = clickListener;
    }


    @Override
    public void onClick(View v) {
        // Toggled before the listener is called so it receives the new state; startProgress and
        // stopProgress then set the same value again.
        playing = !playing;
        if(clickListener != null) {
            clickListener.onPlayStateChanged(v,playing);
        }
        if (playing) {
            startProgress();
        } else {
            stopProgress();
        }
    }

    public interface PlayStateListener {
        /**
         * 暂停或开启
         * @param isPlaying 点击后是否处于播放状态
         */
        void onPlayStateChanged(View view, boolean isPlaying);
    }

    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == progressMsg) {
                long currentTime = System.currentTimeMillis();
                // For example, a tick arriving 1003 ms after the last one adds 1.003 s.
                curTime += (currentTime - lastTickTime) / 1000.0f;
                lastTickTime = currentTime;
                // Reschedules before redrawing; the chain continues until the tick message is
                // removed by stopProgress or on detach.
                handler.sendEmptyMessageDelayed(progressMsg, updateIntervalMs);
                invalidate();
            }
            if (msg.what == invalidateMsg) {
                invalidate();
            }
        }
    };

}
