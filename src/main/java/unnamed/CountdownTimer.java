/*
 * Counts elapsed time upward on the main thread and reports a timeout once the count has passed a
 * limit. Ticks are self-rescheduling messages every 500 ms, and each adds the wall-clock time
 * since the last tick to elapsedSeconds. After the limit is passed, twelve checks run before
 * onTimeout receives the value given to the constructor. Call setLimitSeconds before setCounting,
 * since setCounting range-checks against the limit.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tencent.device.QLog;

public class CountdownTimer {

    private int longTimeCount = 0;

    private String tag = "DownTimer";

    private float elapsedSeconds;
    private int limitSeconds;

    private long reportValue;
    private boolean counting;

    private long lastTickTime;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2409:
                    // Once over the limit, no more time is added. The count reaches 12 on the
                    // twelfth over-limit tick, about 5.5 s after the first one.
                    if (elapsedSeconds > limitSeconds) {
                        longTimeCount++;
                        Log.i(tag, "DownTimerC2C long time at end count: " + longTimeCount);
                        if (longTimeCount == 12) {
                            longTimeCount = 0;
                            handler.removeMessages(2409);
                            if (listener != null) {
                                listener.onTimeout(reportValue);
                            }
                        } else {
                            handler.sendEmptyMessageDelayed(2409, 500);
                        }
                    } else {
                        long now = System.currentTimeMillis();
                        // This adds the measured delta rather than a fixed 0.5 s, so late delivery
                        // loses no time; for example, a tick 620 ms after the last one adds 0.62.
                        elapsedSeconds += (now - lastTickTime) / 1000f;
                        lastTickTime = now;
                        handler.sendEmptyMessageDelayed(2409, 500);
                    }
                    break;
                default:
                    break;

            }
        }
    };
    private CountdownTimer.TimeoutListener listener;

    /**
     * 超时回调
     */
    public interface TimeoutListener {
        void onTimeout(long reportValue);
    }

    public CountdownTimer(CountdownTimer.TimeoutListener listener, long reportValue) {
        this.listener = listener;
        this.reportValue = reportValue;
    }


    /**
     * 设置计时时长
     *
     * @param seconds 超时界限的秒数
     */
    public void setLimitSeconds(int seconds) {
        this.limitSeconds = seconds;
    }

    /**
     * 设置计时
     *
     * @param value 秒
     */
    public void setElapsedSeconds(int value) {
        this.elapsedSeconds = value;
    }


    /**
     * 清除资源
     */
    public void cancel() {
        QLog.e(tag, 2, "cancel");
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    /**
     * 设置计时开关
     *
     * @param counting       计时开关
     * @param elapsedSeconds 已计时秒数
     */
    public void setCounting(boolean counting, int elapsedSeconds) {
        this.counting = counting;
        // A value outside 0..limitSeconds is ignored and the current count is kept; with a limit
        // of 60, passing -1 or 75 leaves it unchanged.
        if (elapsedSeconds >= 0 && elapsedSeconds <= limitSeconds) {
            this.elapsedSeconds = elapsedSeconds;
        }
        if (counting) {
            startTicking();
        } else {
            handler.removeMessages(2409);
        }
    }

    /**
     * 获取计时时间
     */
    public int getElapsedSeconds() {
        // The value is truncated, so 12.9 s reads as 12.
        return (int) elapsedSeconds;
    }

    private void startTicking() {
        // Resetting the reference time keeps paused time from being counted, and removing pending
        // ticks first keeps a single tick chain.
        lastTickTime = System.currentTimeMillis();
        handler.removeMessages(2409);
        handler.sendEmptyMessage(2409);
    }
}
