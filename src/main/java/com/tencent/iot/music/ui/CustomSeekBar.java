/*
 * A compound view that wraps a SeekBar with current-time and duration labels and advances the
 * progress itself on a main-thread Handler while playing. Progress is measured in seconds.
 * setDuration sets the bar maximum, and updateProgress syncs a reported position and starts or
 * stops the self-ticking. Each tick, every 500 ms, adds the real elapsed time. Once the position
 * passes the duration, ticks are counted instead, and after 12 of them (about 6 s) ticking stops
 * and LongTimeAtEndListener is notified. Dragging the thumb stops the ticking, and touch events
 * are forwarded to SeekBarListener.
 */
package com.tencent.iot.music.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.device.QLog;
import com.tencent.xiaowei.R;

public class CustomSeekBar extends FrameLayout {
    private Context context;
    /**
     * Set to 100 by setDuration, so the secondary progress fills the whole bar.
     */
    private int secondaryPercent = 0;
    /**
     * Kept as fractional seconds so small increments add up; the bar receives the truncated int.
     */
    private double progressSeconds;
    private long lastUpdateTime;
    private SeekBarListener seekBarListener;
    private SeekBar seekBar;
    private TextView curTimeView;
    private TextView durationView;
    private double totalDuration;
    /**
     * Counts consecutive ticks spent past the end; reset when it reaches 12 and by setDuration.
     */
    private int endCount = 0;

    private Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // 回到起点
                case 4144:
                    QLog.w("CustomSeekbar",2, "BACK_TO_START_MSG");
                    seekBar.setProgress(0);
                    curTimeView.setText(formatTime(0));
                    progressSeconds = 0;
                    break;
                // 刷新进度
                case 4137:
                    // 12 ticks at 500 ms apart means about 6 s past the end before the listener
                    // fires and ticking stops.
                    if(progressSeconds > totalDuration) {
                        endCount += 1;
                        Log.i("CustomSeekbar","seekBarC2C long time at end count: " + endCount);
                        if(endCount == 12){
                            endCount = 0;
                            progressHandler.removeMessages(4137);
                            if(longTimeAtEndListener != null){
                                longTimeAtEndListener.onLongTimeAtEnd();
                            }
                        }else {
                            progressHandler.sendEmptyMessageDelayed(4137,500);
                        }

                    }else {
                        long nowTime = System.currentTimeMillis();
                        // Uses the real elapsed time rather than a fixed 0.5 s; for example, a
                        // tick arriving 510 ms later adds 0.51 s, so handler delays do not cause
                        // drift. The value can pass totalDuration here, which sends the next tick
                        // into the end branch.
                        progressSeconds += (nowTime - lastUpdateTime) / 1000f;
                        lastUpdateTime = nowTime;
                        seekBar.setProgress((int) progressSeconds);
                        // For example, 100 * 245.0 / 100 gives 245, so the secondary progress
                        // equals the maximum.
                        seekBar.setSecondaryProgress((int) (secondaryPercent * totalDuration / 100));
                        curTimeView.setText(formatTime((int) progressSeconds));
                        progressHandler.sendEmptyMessageDelayed(4137, 500);
                    }
                    break;
            }
        }
    };
    private LongTimeAtEndListener longTimeAtEndListener;

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public CustomSeekBar(Context context) {
        this(context, null);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Drawable getThumb() {
        return seekBar != null ? seekBar.getThumb() : null;
    }

    public Drawable getProgressDrawable() {
        return seekBar != null ? seekBar.getProgressDrawable() : null;
    }

    private void initView() {
        // The inflated root has no parent, so the layout_ attributes on its root element are
        // ignored when it is added here.
        View rootView = LayoutInflater.from(context).inflate(R.layout.video_seekbar, null);
        addView(rootView);
        findViews();
        setupSeekListener();
    }

    private void setupSeekListener() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isFormUser) {
                if (seekBarListener != null) {
                    seekBarListener.onProgressChanged2(seekBar, progress, isFormUser);
                }
                // The label follows every change, including programmatic ones from the tick
                // handler.
                curTimeView.setText(formatTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (seekBarListener != null) {
                    seekBarListener.onStartTracking(seekBar);
                }
                // Stops the self-ticking while dragging; nothing here restarts it when tracking
                // stops, so it resumes only on the next updateProgress call with isPlaying true.
                progressHandler.removeMessages(4137);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBarListener != null) {
                    seekBarListener.onStopTracking(seekBar);
                }
            }
        });
    }

    private void findViews() {
        seekBar = findViewById(R.id.id_seek_bar);
        seekBar.setPadding((int) getResources().getDimension(R.dimen.px9), 0, (int) getResources().getDimension(R.dimen.px9), 0);
        curTimeView = findViewById(R.id.id_seek_bar_curtime);
        durationView = findViewById(R.id.id_seek_bar_duration);
    }

    public void updateProgress(boolean isPlaying, int progress) {
        if (isPlaying) {
            // With no known duration, playing updates are ignored entirely, including the
            // position.
            if (totalDuration <= 0) {
                return;
            }
            // An out-of-range position is not shown, but ticking still starts from the bar's
            // current progress.
            if (progress >= 0 && progress <= totalDuration) {
                seekBar.setProgress(progress);
                curTimeView.setText(formatTime(progress));
            }
            startProgressUpdates();
        } else {
            if (progress >= 0 && progress <= totalDuration) {
                seekBar.setProgress(progress);
                curTimeView.setText(formatTime(progress));
            }
            // Checked because release() sets the handler to null.
            if (progressHandler != null) {
                progressHandler.removeMessages(4137);
            }
        }
    }

    public void release() {
        progressHandler.removeCallbacksAndMessages(null);
        progressHandler = null;
    }

    public void setSeekbarTouchable(boolean touchable) {
        seekBar.setEnabled(touchable);
    }

    public void setDuration(double duration) {
        // A zero duration hides both time labels.
        if (duration == 0) {
            durationView.setVisibility(INVISIBLE);
            curTimeView.setVisibility(INVISIBLE);
        } else {
            durationView.setVisibility(VISIBLE);
            curTimeView.setVisibility(VISIBLE);
        }
        progressSeconds = 0;
        endCount = 0;
        totalDuration = duration;
        secondaryPercent = 100;
        // Rounds to the nearest second with a minimum of 1. For example, 245.4 gives 245, 245.6
        // gives 246, and 0 gives 1, so the bar never has a zero maximum.
        seekBar.setMax(Math.max((int) (0.5 + duration), 1));
        // The label truncates instead of rounding: 245.6 shows "04:05" while the maximum is 246.
        durationView.setText(formatTime((int) duration));
    }

    private void startProgressUpdates() {
        if (progressHandler == null) {
            return;
        }
        // Clears every pending message, including a pending back-to-start message, so only one
        // tick chain runs.
        progressHandler.removeCallbacksAndMessages(null);
        // Resumes from the bar's integer progress, so any fractional seconds are dropped.
        progressSeconds = seekBar.getProgress();
        lastUpdateTime = System.currentTimeMillis();
        progressHandler.sendEmptyMessage(4137);
    }

    private String formatTime(int time) {
        StringBuilder sb = new StringBuilder();
        // Minutes are not wrapped into hours: 125 gives "02:05" and 3725 gives "62:05".
        int min = time / 60;
        if (min == 0) {
            sb.append("00");
        } else {
            if (min < 10) {
                sb.append("0");
            }
            sb.append(min);
        }
        sb.append(":");
        int sec = time % 60;
        if (sec == 0) {
            sb.append("00");
        } else {
            if (sec < 10) {
                sb.append("0");
            }
            sb.append(sec);
        }
        return sb.toString();
    }

    public void setSeekBarChangeListener(SeekBarListener l) {
        seekBarListener = l;
    }

    public void setLongTimeAtEndListener(LongTimeAtEndListener listener){
        longTimeAtEndListener = listener;
    }

    public interface SeekBarListener {
        void onStartTracking(SeekBar seekBar);
        void onProgressChanged2(SeekBar seekBar, int progress, boolean isFormUser);
        void onStopTracking(SeekBar seekBar);
    }
    public interface LongTimeAtEndListener{
        void onLongTimeAtEnd();
    }
}
