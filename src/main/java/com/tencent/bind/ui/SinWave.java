/*
 * Animates sine waves on a translucent SurfaceView placed on top of the window: one primary curve
 * plus four secondary copies shifted in time. All of them scroll horizontally, and their amplitude
 * pulses with a parabolic envelope. Drawing runs on a HandlerThread. surfaceCreated marks the
 * surface ready and schedules message 1. Each message 1 posts this Runnable, which draws one
 * frame, and re-sends itself after 100 ms. The loop ends when surfaceDestroyed removes the pending
 * message or stop() quits the thread. Elapsed time since startTime drives both the scroll and the
 * envelope.
 */
package com.tencent.bind.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tencent.iot.R;

public class SinWave extends SurfaceView
        implements SurfaceHolder.Callback, Runnable {

    private volatile boolean running = false;
    private long startTime;
    private String logTag = "SinWave";

    /**
     * Field initialisers run after the superclass constructor, so resources are available here.
     */
    public int primaryColor = getResources().getColor(R.color.dark_blue);
    public int secondaryColor = getResources().getColor(R.color.shallow_blue);
    private int strokeWidth = 2;

    private int x;
    private int y;
    private int waveX;
    private int waveY;
    private int cycles = 2;
    private float waveLength = 1.5f;
    private float pi = 3.141593f;
    /**
     * Time offset in milliseconds between wave layers: -1.5 * 250 / 2 / 4 = -46.875.
     */
    private float phaseStep = -waveLength * 250 / (float) cycles / 4.0f;
    private int waveLayers = 4;
    private float baseAmplitude = 0.48f;
    /**
     * As fractions of view height, baseLevel is 0.16 and peakAmplitude is 0.32.
     */
    private float baseLevel = baseAmplitude / 3;
    private float peakAmplitude = baseAmplitude - baseLevel;
    /**
     * Envelope period in seconds.
     */
    private int period = 4;

    private Paint primaryPaint;
    private Paint secondaryPaint;
    private SurfaceHolder holder;
    private Canvas canvas;
    private boolean surfaceReady = false;

    private HandlerThread drawThread = null;
    private Handler drawHandler = null;

    public SinWave(Context context) {
        this(context, null);
    }

    public SinWave(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SinWave(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        holder = getHolder();
        holder.addCallback(this);
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSLUCENT);
        setKeepScreenOn(true);

        primaryPaint = new Paint();
        primaryPaint.setColor(primaryColor);
        primaryPaint.setStrokeWidth(strokeWidth);
        primaryPaint.setAntiAlias(true);

        secondaryPaint = new Paint();
        secondaryPaint.setColor(secondaryColor);
        secondaryPaint.setStrokeWidth(strokeWidth);
        secondaryPaint.setAntiAlias(true);

        // Started once in the constructor; after stop() quits it, nothing here starts it again.
        drawThread = new HandlerThread("draw");
        drawThread.start();
        drawHandler = new Handler(drawThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Self-rescheduling message: each tick queues one frame and the next tick, giving
                // about ten frames per second.
                if (msg.what == 1) {
                    drawHandler.post(SinWave.this);
                    drawHandler.sendEmptyMessageDelayed(1, 100);
                }
            }
        };
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.w(logTag, "surface created. ");
        running = true;
        startTime = System.currentTimeMillis();
        surfaceReady = true;
        scheduleDraw();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.w(logTag, "surface destroyed. ");
        running = false;
        // Only the pending tick is removed; a frame Runnable that is already queued can still run.
        drawHandler.removeMessages(1);
        startTime = 0;
    }

    private void scheduleDraw() {
        if (!surfaceReady) {
            return;
        }
        startTime = System.currentTimeMillis();
        drawHandler.sendEmptyMessageDelayed(1, 10);
    }

    /**
     * After this the thread is gone and scheduleDraw does nothing, because surfaceReady is false.
     */
    public void stop() {
        startTime = 0;
        surfaceReady = false;
        drawHandler.removeMessages(1);
        drawThread.quit();
    }

    @Override
    public void run() {
        drawFrame();
    }

    private void drawFrame() {

        try {
            // lockCanvas gives null when no surface is available, so the drawing and unlocking are
            // skipped.
            canvas = holder.lockCanvas();
            if (null != canvas) {
                // CLEAR mode wipes the previous frame to full transparency instead of blending.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                x = 0;
                y = computeWaveY(this.x, 0);
                // Joins points 10 px apart; the last segment can end up to 10 px past the right
                // edge.
                while (x <= getWidth()) {
                    int curX = x + 10;
                    int curY = computeWaveY(curX, 0);
                    canvas.drawLine(x, y, curX, curY, primaryPaint);

                    x = curX;
                    y = curY;
                }

                for (int i = 0; i < waveLayers; i++) {
                    waveX = 0;
                    // Layer i is evaluated 46.875 * (i + 1) ms later in time, e.g. layer 3 at
                    // +187.5 ms, so each layer is shifted and sized differently.
                    waveY = computeWaveY(waveX, phaseStep * (-1 - i));
                    while (waveX <= getWidth()) {
                        int nextWaveX = waveX + 10;
                        int nextWaveY = computeWaveY(nextWaveX, phaseStep * (-1 - i));
                        canvas.drawLine(waveX, waveY, nextWaveX, nextWaveY, secondaryPaint);
                        waveX = nextWaveX;
                        waveY = nextWaveY;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != canvas) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Returns the y pixel: envelope * sin(2π * cycles / w * (ax + w/2 - deltaX)) + h/2, so exactly
     * `cycles` periods fit across the width.
     */
    private int computeWaveY(int ax, float fai) {
        int w = getWidth();
        int h = getHeight();
        float omiga = (float) (pi * 2 * cycles);
        float amplifier;
        double deltaX;

        float N = (float)w;
        float T = waveLength;

        float k;
        long deltaTime = System.currentTimeMillis() - startTime;

        k = N * 1.0f / (T * 1.0f);
        float deltaTimeX = deltaTime + fai;
        // Scroll in pixels: (w / 1.5) * (elapsed + fai) / 1000, e.g. w=600 after 1000 ms gives 400
        // px.
        deltaX = k * deltaTimeX / 1000.0;

        amplifier = computeEnvelope(deltaTime, h);

        double actualV = amplifier * Math.sin(omiga / N * (ax + w / 2 - deltaX));
        return (int) (actualV + h / 2);
    }

    private float computeEnvelope(long timeMillis, int viewHeight) {

        // Returns 4 * peak * h / m² * (t - m*q)² + base * h, where q rounds t/m to the nearest
        // integer, so (t - m*q) stays within ±m/2. Example: at t=2 s, q=0 and the result is 0.32h
        // + 0.16h = 0.48h; at t=4 s, q=1 and the result drops to 0.16h. The amplitude therefore
        // pulses between 0.16h and 0.48h every 4 s.
        float h = viewHeight;
        float m = period;
        float a = peakAmplitude * 4f;
        // 波的包络线动画
        float t;
        float q;
        float amplitude;

        t = (float) (timeMillis / 1000.0);
        q = (float) Math.ceil(t / period - 0.5);

        amplitude = a * h / m / m * (t - m * q) * (t - m * q) + baseLevel * h;
        return amplitude;
    }

}
