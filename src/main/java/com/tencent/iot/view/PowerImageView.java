/*
 * An ImageView that draws an animated Movie itself whenever its resource decodes as one, instead
 * of the plain image, and sizes itself to the decoded bitmap. In loop mode every draw renders the
 * frame for the current time and invalidates again. Otherwise it shows frame 0 with an overlay
 * bitmap centred on it and plays one pass after a click. The resource comes from the src attribute
 * in the constructor or from setImageResource, and both paths go through setUpWithResId.
 */
package com.tencent.iot.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.tencent.xiaowei.R;

import java.io.IOException;
import java.io.InputStream;

public class PowerImageView extends ImageView implements View.OnClickListener {

    protected String logTag = "PowerImageView";

    private Bitmap overlayBitmap;
    private Movie movie;
    private AttributeSet attrs;
    /**
     * Zero means no pass is in progress; drawMovieFrame sets it on the first frame and resets it
     * after a full duration.
     */
    private long startTime;
    private boolean playRequested;
    private boolean loopPlayback;
    private int bitmapWidth;
    private int bitmapHeight;

    public PowerImageView(Context context) {
        this(context, null);
    }

    public PowerImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PowerImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.attrs = attrs;
        // Must be set before setUpWithResId, which reads it to decide whether to load the overlay
        // and listen for clicks.
        loopPlayback = true;
        int resId = getSrcResId(this.attrs);
        setUpWithResId(resId);
    }

    private void setUpWithResId(int resId) {
        if (resId != 0) {
            // One raw stream feeds both Movie.decodeStream and the BitmapFactory call, and it is
            // closed at the end on both paths.
            InputStream bgInputStream = getResources().openRawResource(resId);

            // Assigned on every setup, so a resource that does not decode as a movie leaves movie
            // null and onDraw falls back to ImageView drawing.
            movie = Movie.decodeStream(bgInputStream);

            if (movie != null) {
                Bitmap imageBitamp = BitmapFactory.decodeStream(bgInputStream);
                bitmapWidth = imageBitamp.getWidth();
                bitmapHeight = imageBitamp.getHeight();
                imageBitamp.recycle();
                // The overlay and click listener are set up only without looping, and onDraw's
                // non-loop path relies on overlayBitmap.
                if (!loopPlayback) {
                    overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wifi_logo);
                    setOnClickListener(this);
                }
            }
            try {
                bgInputStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void setImageResource(int resId) {
        // A zero id is ignored, so the previous image and movie stay.
        if (resId == 0) return;
        super.setImageResource(resId);
        // setUpWithResId replaces movie after the normal image is set, and requestLayout lets
        // onMeasure pick up the new bitmap size.
        setUpWithResId(resId);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            super.onDraw(canvas);
        } else {
            if (loopPlayback) {
                drawMovieFrame(canvas);
                // Invalidating from onDraw schedules the next frame, so the movie redraws
                // continuously while shown.
                invalidate();
            } else {
                if (playRequested) {
                    if (drawMovieFrame(canvas)) {
                        // playRequested clears after one full duration, so a click plays one pass
                        // and then returns to frame 0 with the overlay.
                        playRequested = false;
                    }
                    invalidate();
                } else {
                    movie.setTime(0);
                    movie.draw(canvas, 0, 0);
                    int overlayX = (bitmapWidth - overlayBitmap.getWidth()) / 2;
                    int overlayY = (bitmapHeight - overlayBitmap.getHeight()) / 2;
                    canvas.drawBitmap(overlayBitmap, overlayX, overlayY, null);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (movie != null) {
            // Replaces the measured size with the bitmap size whatever the parent's constraints
            // are.
            setMeasuredDimension(bitmapWidth, bitmapHeight);
        }
    }

    private boolean drawMovieFrame(Canvas canvas) {
        boolean finished = false;
        long now = SystemClock.uptimeMillis();

        if (startTime == 0) {
            startTime = now;
        }

        int duration = movie.duration();
        if (duration == 0) {
            // A zero duration is treated as 1000 ms, so the modulo below never divides by zero.
            duration = 1000;
        }

        // Example: with a duration of 800, 1000 ms after start gives time 200, and since 1000 is
        // at least 800 the pass is reported finished and startTime reset.
        int relTime = (int)((now - startTime) % duration);
        movie.setTime(relTime);
        movie.draw(canvas, 0, 0);
        if ((now - startTime) >= duration) {
            startTime = 0;
            finished = true;
        }
        return finished;
    }

    private int getSrcResId(AttributeSet attrs) {
        int resId = 0;
        // 代码中创建时没有属性
        if (attrs == null) {
            return resId;
        }
        String name;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            name = attrs.getAttributeName(i);
            // Matches by local attribute name and stops at the first match; a src that is not a
            // resource reference yields 0, so no movie is set up.
            if(name.equals("src")) {
                resId = attrs.getAttributeResourceValue(i, 0);
                Log.w(logTag, "getResource Id: " + resId);
                break;
            }
        }
        return resId;
    }


    @Override
    public void onClick(View v) {
        // Acts only when the clicked view's id equals this view's id.
        if (v.getId() == getId()) {
            playRequested = true;
            invalidate();
        }
    }
}
