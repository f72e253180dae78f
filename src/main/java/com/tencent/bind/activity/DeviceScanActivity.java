/*
 * Shows a waiting screen while a device is being bound. On creation it stores product details from
 * the launching intent, attaches itself to the inherited presenter, loads the device icon and
 * starts an animated ring around the icon. A Timer advances the ring every 100 ms at a speed that
 * rises and then falls, and onDestroy cancels that Timer. The overridden callbacks decide where
 * the flow goes next: one opens DeviceBindPrepareRemaindAC, another opens
 * BluetoothPermissionActivity, and each finishes this screen. A kick-out reason is written into
 * the product name text rather than shown in a dialog.
 */
package com.tencent.bind.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tencent.bind.model.BindBaseModel;
import com.tencent.bind.ui.CircularProgressBar;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.view.ExpandRoundImageView;
import com.tencent.xiaowei.R;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.DisplayUtils;
import unnamed.MusicUrlConstants;

public class DeviceScanActivity extends BindBaseActivity {
    private static String TAG = "DeviceScanActivity";
    private ExpandRoundImageView deviceIcon;
    private FrameLayout iconLayout;
    private CircularProgressBar progressBar;
    private Timer progressTimer;
    /**
     * Ring position passed to the progress bar; the timer wraps it back to 1 once it reaches 360.
     */
    private int progress = 0;
    private TextView prodNameView;
    /**
     * Per-tick increment; it changes on every tick and is never reset, so only the first lap
     * starts from 6.
     */
    private int progressStep = 6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addLayoutView(R.layout.activity_device_scan, BindBaseActivity.BindLayoutMode.CUSTOM_LOC);
        // findViews must run before refreshDevice, which styles the bar created here and adds it
        // to iconLayout.
        findViews();
        setupListeners();
        refreshDevice();
    }

    /**
     * Copies product type, device name and product id from the intent into BindBaseModel.
     */
    private void setupListeners(){
        if (getIntent() != null) {
            Intent intent = getIntent();
            try {
                // 增加容错处理逻辑，如果intent在跳转过程中丢失了参数，则不执行插入动作
                int temp = intent.getIntExtra(MusicUrlConstants.EXTRA_PRODUCT_TYPE, 0);
                if (temp != 0) {
                    String deviceName = intent.getStringExtra(MusicUrlConstants.EXTRA_DEVICE_NAME);
                    String productId = intent.getStringExtra(MusicUrlConstants.EXTRA_PRODUCT_ID);
                    BindBaseModel.getInstance().setBindInfo(temp, deviceName, productId);
                }
            } catch (Exception e) {
                // A failure while reading or storing the extras is only logged; the screen
                // continues without bind info.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showKickOutDialog(String reason) {
        if (prodNameView != null) {
            // Nothing is shown if this is called before findViews has run.
            prodNameView.setText(reason);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressTimer!= null) {
            // Cancelling stops further ticks; otherwise the Timer thread would keep calling
            // setProgress after the screen is gone.
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    private void findViews() {
        iconLayout = findViewById(R.id.id_device_icon_layout);
        // The ring is built in code with no attributes and attached to iconLayout later, in
        // setupProgressBar.
        progressBar = new CircularProgressBar(this, null);
        deviceIcon = findViewById(R.id.id_device_icon);
        prodNameView = findViewById(R.id.id_prod_name);
    }

    private void refreshDevice() {
        // Without a presenter the screen gets no title, ring, icon or state listener.
        if (presenter != null) {
            presenter.attachListener(this, true);
            setBindTitle(getString(R.string.device_qrcode_new));
            setupProgressBar();
            startProgressTimer();
            // getBindCode() supplies the icon address and is called twice; the icon loads only when it
            // is non-empty.
            if (!TextUtils.isEmpty(presenter.getBindCode())) {
                Picasso.with(CommonApplication.getAppContext())
                        .load(presenter.getBindCode())
                        .placeholder(R.drawable.default_device)
                        .into(deviceIcon);
            }
            presenter.setStateListener();
        }
    }

    @Override
    public void startScaleUpAnimation() {
        // Opens DeviceBindPrepareRemaindAC and finishes, so Back does not return to this screen.
        Intent intent = new Intent(DeviceScanActivity.this, DeviceBindPrepareRemaindAC.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void startScaleDownAnimation() {
        // Same pattern, but the next screen is BluetoothPermissionActivity.
        Intent intent = new Intent(DeviceScanActivity.this, BluetoothPermissionActivity.class);
        startActivity(intent);
        finish();
    }

    private void setupProgressBar() {
        progressBar.setRimWidth(DisplayUtils.dpToPx(this, 1.0F));
        progressBar.setRimColor(getResources().getColor(com.tencent.iot.R.color.transparent));
        progressBar.setBarWidth(DisplayUtils.dpToPx(this, 1.0F));
        progressBar.setBarColor(Color.parseColor("#FFE2E2E2"));
        // The ring is a 90 dp square centred over the icon inside iconLayout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DisplayUtils.dpToPx(this, 90.0F), DisplayUtils.dpToPx(this, 90.0F));
        params.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(params);
        iconLayout.addView(progressBar);
    }

    private void startProgressTimer() {
        // This guard stops a second call from starting a second timer.
        if (progressTimer == null) {
            progressTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // First lap from progress 0 with step 6: below 90 the step grows by 1 per tick
                    // (7, 15, 24 … 84, 99). Up to 180 it grows by 2 (116, 135, 156, 179, 204). Up
                    // to 270 it shrinks by 2 (227, 248, 267, 284). Below 360 it shrinks by 1 (300
                    // … 354, 365). The next tick sets 1, about 2.5 s after the start.
                    if (progress >= 0 && progress < 90) {
                        //加速
                        progress += ++progressStep;
                    } else if (progress >= 90 && progress <= 180) {
                        progressStep += 2;
                        progress += progressStep;
                    } else if (progress > 180 && progress <= 270) {
                        //减速
                        progressStep -= 2;
                        progress += progressStep;
                    } else if (progress > 270 && progress < 360) {
                        progressStep--;
                        progress += progressStep;
                    } else if (progress >= 360) {
                        // Wraps to 1, but progressStep keeps its value (11 after the first lap),
                        // so later laps accelerate from there.
                        progress = 1;
                    }
                    progressBar.setProgress(progress);
                }
            };
            // The first tick runs at once, then every 100 ms on the Timer's own thread.
            progressTimer.schedule(task, 0, 100);
        }
    }
}
