/*
 * Adds swipe handling on top of SwipeBackActivity. It records the swipe fraction, and when a swipe
 * settles at either end it points the float button at scroll-to-top or scroll-to-bottom. Swipe
 * state changes and finished swipes each give a short vibration. Edge tracking mode is reloaded
 * from preferences on every resume. A restored network goes to the overridable onNetAvailable hook
 * and a lost one to setControlsDisabled.
 */
package com.tencent.iot.music.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.tencent.device.QLog;
import com.tencent.iot.music.ui.swipebacklayout.SwipeBackLayout;
import com.tencent.iot.music.ui.swipebacklayout.app.SwipeBackActivity;

import unnamed.ActionSheetDialog;
import unnamed.PrefUtils;

/**
 * It supports swipe back and lets subclasses react when the network is restored or lost.
 */
public class PlayerBaseActivity extends SwipeBackActivity  {

    protected float swipeOffset;
    private SwipeBackLayout swipeBackLayout;
    protected ActionSheetDialog dialog3;
    private ImageView floatButton;

    private String edgeTrackKey = "keytrackmode";
    private String playStateTag="PlayerBaseActivity_PlayStateChanged";
    /**
     * Static flag shared by every instance: set true in onCreate and false in finish.
     */
    static public boolean isAlive = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isAlive = true;
        dialog3 = new ActionSheetDialog(this);
        swipeBackLayout=getSwipeBackLayout();
        swipeBackLayout.setSwipeListener(new SwipeBackLayout.OnSwipeListener() {

            @Override
            public void onSwipeProgress(int scrollState, float moveFraction) {
                swipeOffset = moveFraction;


                // Only a settled swipe, state 0, rebinds the button. A fraction within 0.1 of the
                // maximum binds scroll-to-top and exactly 0 binds scroll-to-bottom; with a maximum
                // of 0.8, a fraction of 0.75 picks top.
                if (scrollState == 0) {
                    if (floatButton == null) {
                        return;
                    }

                    if (Math.abs(moveFraction - swipeBackLayout.getMaxScollPercent()) <= 0.1) {
                            QLog.e(playStateTag,2,"悬浮在最上面");

                            floatButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    swipeBackLayout.scrollToTop();
                                }
                            });
                    }

                    if (moveFraction == 0f) {
                        QLog.e(playStateTag,2,"拉到最下面");

                        floatButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                swipeBackLayout.scrollToBottom();
                            }
                        });
                    }

                }
            }

            @Override
            public void onSwipeStateChanged(int state) {
                vibrate2(20);
            }

            @Override
            public void onSwipeFinished() {
                vibrate2(20);
            }
        });
    }

    @Override
    public void finish() {
        isAlive = false;
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(dialog3!=null && dialog3.isShowing())/*销毁对话框*/
            dialog3.dismiss();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    protected void vibrate2(long milliseconds) {

        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // The pattern waits 0 ms, then vibrates for the given time; repeat index -1 plays it once.
        long[] pattern = { 0, milliseconds };
        vibrator.vibrate(pattern, -1);
    }

    private void applyEdgeTracking() {
        int mode;
        Context ctx = getApplicationContext();

         // Falls back to 8 when nothing is stored under keytrackmode.
         mode = PrefUtils.getInt2(ctx, edgeTrackKey, 8);

        swipeBackLayout.setEdgeTrackingEnabled(mode);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Read again on each resume, so a changed preference applies on return to the screen.
        applyEdgeTracking();
    }

    @Override
    public void onNetRestored() {
        super.onNetRestored();
         onNetAvailable();
    }

    @Override
    public void onNetLost() {
        super.onNetLost();
        setControlsDisabled();
    }

    /**
     * For client to override when net restored.
     */
    public  void onNetAvailable() {

    }

    /**
     * For client to override when net lost.
     */
    public void setControlsDisabled(){

    }

}
