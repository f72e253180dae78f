/*
 * Each time the timer fires, posts an invalidate of `wave` to that view's thread; `wave` must be
 * set before scheduling.
 */
package com.tencent.bind.ui;

import java.util.TimerTask;

class WaveRefreshTask extends TimerTask {
    Wave wave;
    @Override
    public void run() {
        wave.post(new Runnable() {
            @Override
            public void run() {
                wave.invalidate();
            }
        });
    }
}
