/*
 * A hold-to-talk speaker button. Pressing starts a button wakeup through VirSpeakerIPCUtil,
 * checking RECORD_AUDIO first on API 23 and above; releasing ends the audio request with local
 * VAD, and a cancelled touch or a back press on the overlay cancels it. A receiver registered on
 * the activity handles XW_RECORD_START, XW_RECORDING and XW_RECORD_STOP to show the overlay,
 * update its tip text, hide it and track the recording flag. Button visibility follows a stored
 * voice preference, but the button stays visible while recording. setActivity must run before any
 * touch and before registerReceiver or unregisterReceiver.
 */
package com.tencent.iot.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.device.QLog;
import com.tencent.iot.base.BaseActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.xiaowei.R;
import com.tencent.xiaowei.virtualspeaker.VirSpeakerIPCUtil;

import unnamed.PermissionDialog;
import unnamed.PreferenceHelper;

public class XWSpeakerView extends RelativeLayout {

    private static String TAG = "XWSpeakerView";

    private CircleButton speakButton;
    private BaseActivity activity;
    private WaveFloatLayerView waveLayer;
    /**
     * Set by the START broadcast and cleared by STOP. It is read on touch-down and when deciding
     * whether the button may be hidden.
     */
    private boolean recording;
    private FloatLayerBroadcastHandler broadcastHandler;

    public XWSpeakerView(Context context) {
        this(context, null);
    }

    public XWSpeakerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XWSpeakerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void setActivity(BaseActivity activity){
        this.activity = activity;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(Context context) {
        inflate(context, R.layout.view_xwspeaker, this);
        speakButton = this.findViewById(R.id.speak_btn);
        waveLayer = this.findViewById(R.id.id_wave_float_layer_view);

        // The starting enabled state mirrors CommonApplication.appVisible; after that,
        // updateSpeakButtonEnabled and the START broadcast change it.
        speakButton.setEnabled(CommonApplication.appVisible);
        speakButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A press that arrives while a recording is still flagged cancels the earlier
                    // audio request before a new wakeup starts.
                    if (recording){
                        QLog.w(TAG, "按钮都up了，怎么还会down ");
                        VirSpeakerIPCUtil.getInstance().cancelAudReq();
                    }
                    QLog.w(TAG, "speak btn ACTION_DOWN ");

                    // API 23 and above need the runtime RECORD_AUDIO grant; below that, the
                    // manifest permission suffices, so the wakeup starts directly.
                    if (Build.VERSION.SDK_INT >= 23) {
                        checkRecordPermission();
                    } else {
                        wakeupByButton();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // isWakeupAllowed always returns true, so every release ends the audio
                    // request.
                    if (isWakeupAllowed()) {
                        QLog.w(TAG, "speak btn ACTION_UP ");
                        VirSpeakerIPCUtil.getInstance().endAudReqLocalVad();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    QLog.w(TAG, "speak btn ACTION_CANCEL ");
                    VirSpeakerIPCUtil.getInstance().cancelAudReq();
                }
                // Consuming every event keeps the rest of the gesture, including UP and CANCEL,
                // arriving at this listener.
                return true;
            }
        });

        // A back press that closes the overlay also cancels the ongoing audio request.
        waveLayer.setListener(new WaveFloatLayerView.WaveListener() {
            @Override
            public void onBackPressed() {
                QLog.d(TAG, "吃掉了backPress");
                VirSpeakerIPCUtil.getInstance().cancelAudReq();
            }
        });
    }

    /**
     * The net effect is setEnabled(isAble), logged, and skipped while the button is null.
     */
    public void updateSpeakButtonEnabled(boolean isAble) {
        if(null != speakButton) {
            QLog.i(TAG, 2, "updateSpeakBtnAbleAblitity, isAble:  " + isAble);
            if (isAble) {
                speakButton.setEnabled(true);
            } else {
                speakButton.setEnabled(false);
            }
        }
    }

    public void refreshVoiceOpenState() {
        boolean isOpenVoice = PreferenceHelper.getInstance().getBoolean("key_is_open_voice");
        if (speakButton != null) {
            if (isOpenVoice) {
                speakButton.setVisibility(VISIBLE);
                updateSpeakButtonEnabled(true);
            } else {
                // With voice turned off during a recording, the button stays visible;
                // XW_RECORD_STOP calls this method again and hides it then.
                if (!recording){
                    speakButton.setVisibility(GONE);
                }
            }
            // The global voice flag is updated only when the button exists.
            CommonApplication.isVoiceOpen = isOpenVoice;
        }
    }

    public boolean dismissWave(){
        return waveLayer.dismissIfShowing();
    }

    /**
     * The activity must already be set. Each call creates a new receiver for the three recording
     * actions and replaces the stored one, which unregisterReceiver later removes from the same
     * activity.
     */
    public void registerReceiver(){
        if (waveLayer != null){
            broadcastHandler = new FloatLayerBroadcastHandler();
            IntentFilter vFilter = new IntentFilter();
            vFilter.addAction("XW_RECORD_START");
            vFilter.addAction("XW_RECORDING");
            vFilter.addAction("XW_RECORD_STOP");
            activity.registerReceiver(broadcastHandler, vFilter);
        }
    }

    public void unregisterReceiver() {
        activity.unregisterReceiver(broadcastHandler);
    }

    /**
     * Without the grant, an explanatory dialog appears, and closing it requests RECORD_AUDIO with
     * request code 102. No wakeup starts for that press, so the user presses again after granting.
     * With the grant, the wakeup starts at once.
     */
    private boolean checkRecordPermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            QLog.d(TAG, 2, "没有录音权限，需要申请");
            PermissionDialog.showPermissionDialog(activity, activity.getString(R.string.mic_permission_title), activity.getString(R.string.mic_permission_content) , new PermissionDialog.PermissionCallback() {
                @Override
                public void onClose() {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 102);
                }
            });
            return false;
        } else {
            wakeupByButton();
            return true;
        }
    }

    private void wakeupByButton() {
        // The flag passed is isWakeupAllowed, which is always true.
        VirSpeakerIPCUtil.getInstance().onWakeupByBtn(isWakeupAllowed());
    }

    private boolean isWakeupAllowed() {
        return true;
    }

    public class FloatLayerBroadcastHandler extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // START sets recording, shows the overlay and the button, re-applies appVisible and
            // clears the tip. RECORDING copies the "text" extra into the tip when present. STOP
            // clears recording, hides the overlay and re-applies the voice preference.
            switch (intent.getAction()){
                case "XW_RECORD_START":
                    recording = true;
                    QLog.i(TAG, "VIR_DEVICE_RECORD_START");
                    waveLayer.show();
                    speakButton.setVisibility(VISIBLE);
                    updateSpeakButtonEnabled(CommonApplication.appVisible);
                    waveLayer.setTipText("");
                    break;
                case "XW_RECORDING":
                    QLog.i(TAG, "VIR_DEVICE_RECORDING");
                    String text = intent.getStringExtra("text");
                    if (text != null) {
                        waveLayer.setTipText(text);
                    }
                    break;
                case "XW_RECORD_STOP":
                    recording = false;
                    QLog.i(TAG, "VIR_DEVICE_RECORD_STOP");
                    waveLayer.hide();
                    refreshVoiceOpenState();
                    break;
                    default:
            }
        }
    }
}
