/*
 * Drives the connecting screen of a device bind and picks one of three flows from the presenter's
 * state: a BleLinkManager link with a per-second countdown title, an audio flow that plays through
 * an AudioPlayer, or an AP bind prompt. A background HandlerThread serves two messages. Message
 * 100 ticks once a second, adds 1000 to elapsedMillis and posts updateStatusText to the main
 * thread. Message 101 fires once after 10 s and recolors the tail of the bottom text. onDestroy
 * stops what the chosen flow started, along with the handler thread, smartlink and the saved
 * volume stream.
 */
package com.tencent.bind.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.skyfishjy.library.RippleBackground;
import com.tencent.bind.model.BindBaseModel;
import com.tencent.bind.ui.RoundCornerTextView;
import com.tencent.bind.ui.SinWave;
import com.tencent.bind.ui.StatableSpanTextView.StatableForegroundColorSpan;
import com.tencent.device.JNICallCenter.TencentIMEngine;
import com.tencent.iot.earphone.utils.HandlerUtils;
import com.tencent.iot.view.CustomActionBar;
import com.tencent.xiaowei.R;

import unnamed.AudioPlayer;
import unnamed.BindStrings;
import unnamed.BleLinkManager;

public class DeviceBindConnectingAC extends BindBaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // setupListeners looks up the views that findViews then uses, so this order must be kept.
        addLayoutView(R.layout.device_bindconnecting, BindLayoutMode.CUSTOM_LOC);
        setupListeners();
        findViews();
    }

    private SinWave sinWave;
    private RippleBackground rippleView;
    private RoundCornerTextView apBindButton;
    private RoundCornerTextView voiceBindButton;

    /**
     * Owns the looper that handler2 runs on. It is quit in onDestroy, which also ends the
     * self-rescheduling message 100 tick.
     */
    private HandlerThread handlerThread;
    private Handler handler2;
    /**
     * Time spent in the BLE flow, counted in ms. Each message 100 raises it by 1000 on the handler
     * thread, and updateStatusText divides it by 1000.
     */
    private int elapsedMillis = 0;

    /**
     * Bottom text of the audio flow. onBottomTextClicked also compares it against
     * device_stop_connecting to tell a first click from a second one.
     */
    private SpannableStringBuilder statusText;

    private void setupListeners()
    {
        sinWave = (SinWave) findViewById(R.id.id_bind_voice_wave);
        rippleView = (RippleBackground) findViewById(R.id.id_ble_link_wav);
        voiceBindButton = (RoundCornerTextView) findViewById(R.id.id_voice_bind_round_tv);
        apBindButton = (RoundCornerTextView) findViewById(R.id.id_ap_bind_round_tv);
    }

    private void findViews()
    {
        // Without a presenter nothing starts: no thread, no listener, and the views keep their
        // layout state.
        if (presenter == null)
        {
            return;
        }
        presenter.attachListener(this, true);
        handlerThread = new HandlerThread("DeviceBindConnectingAC");
        handlerThread.start();
        handler2 = new Handler(handlerThread.getLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                if (msg.what == 100)
                {
                    elapsedMillis += 1000;
                    HandlerUtils.getMainHandler().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            updateStatusText();
                        }
                    });
                    // Reschedules itself, so the tick repeats every second until handlerThread is
                    // quit.
                    sendEmptyMessageDelayed(100, 1000);
                } else if (msg.what == 101) {
                    HandlerUtils.getMainHandler().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Runs only when the text is longer than 6 characters, which keeps the
                            // span from length-6 to length in range. For example, a 20-character
                            // text turns blue on indices 14 to 19.
                            if(statusText != null && statusText.length() > 6) {
                                statusText.clearSpans(); // should clear old spans before re-apply
                                StatableForegroundColorSpan ss = new StatableForegroundColorSpan(Color.parseColor("#009FFF"));
                                statusText.setSpan(ss, statusText.length()-6, statusText.length(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                setBottomText(statusText);
                            }
                        }
                    });
                }
            }
        };
        // Clears anything queued on the new handler before the flow decides which messages to
        // send.
        handler2.removeCallbacksAndMessages(null);
        if (presenter.isVoiceBind())
        {
            // When isSupported() is false, a voice bind takes the BleLinkManager flow; when it is
            // true, it falls back to the AP prompt.
            if (!presenter.isSupported())
            {
                // start BLE link first
                bleConnector = new BleLinkManager(this);
                presenter.startBind(bleConnector);
                updateStatusText();
                // The first title is drawn with elapsedMillis at 0, then the once-a-second
                // countdown starts.
                handler2.sendEmptyMessageDelayed(100, 1000);
                // update UI
                sinWave.setVisibility(View.GONE);
                rippleView.setVisibility(View.VISIBLE);
                rippleView.startRippleAnimation();
                voiceBindButton.setVisibility(View.GONE);
                apBindButton.setVisibility(View.GONE);
            }
            else
            {
                // show AP bind button
                showApBindPrompt();
            }
        }
        else if(presenter.isConnected())
        {
            voiceBinder = new AudioPlayer();
            // Keeps the current stream so that onDestroy can restore it. The -1 default tells
            // onDestroy that nothing was saved.
            savedVolumeStream = getVolumeControlStream();
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            presenter.stopBind();

            // Device type followed by the stop-voice text. Message 101 later colors its last 6
            // characters.
            statusText = new SpannableStringBuilder(presenter.getDeviceType());
            statusText.append(getString(R.string.bind_stop_voice_span_text));
            setBottomText(statusText);

            handler2.sendEmptyMessageDelayed(101, 10000L); //10s popup help string

            updateStatusText();
            // show voice bind button
            sinWave.setVisibility(View.VISIBLE);
            rippleView.setVisibility(View.GONE);
            voiceBindButton.setVisibility(View.VISIBLE);
            apBindButton.setVisibility(View.GONE);
            // The voice button fills over bindRetryLimit seconds, while the AP button in
            // showApBindPrompt fills over bindPollLimit seconds.
            animateButton(voiceBindButton, BindStrings.bindRetryLimit);
        }
        else if (presenter.isBindAvailable())
        {
            // show AP bind button
            showApBindPrompt();
        }
    }

    private void showApBindPrompt()
    {
        // Registers the presenter's flow listener before the title is set from presenter state.
        presenter.addFlowListener();
        updateStatusText();
        // update UI
        sinWave.setVisibility(View.GONE);
        rippleView.setVisibility(View.GONE);
        apBindButton.setVisibility(View.VISIBLE);
        voiceBindButton.setVisibility(View.GONE);
        animateButton(apBindButton, BindStrings.bindPollLimit);
    }

    @Override
    protected void onBottomTextClicked()
    {
        // Stopping takes two clicks. The first replaces the text with device_stop_connecting,
        // colored blue from start to end, and stops audio playback. A click while exactly that
        // text is showing closes the screen.
        if(statusText != null && statusText.toString().equals(getString(R.string.device_stop_connecting))) {
            finish();
        } else {
            statusText = new SpannableStringBuilder(getString(R.string.device_stop_connecting));
            statusText.clearSpans(); // should clear old spans before re-apply
            StatableForegroundColorSpan ss = new StatableForegroundColorSpan(Color.parseColor("#009FFF"));
            statusText.setSpan(ss, 0, statusText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setBottomText(statusText);
            if (voiceBinder != null)
            {
                voiceBinder.stopPlayback();
            }
        }
    }

    private void animateButton(final RoundCornerTextView button, int durationSecond)
    {
        button.setFillColor(Color.WHITE);
        button.setTextColor(getResources().getColor(com.tencent.iot.R.color.dark_blue));
        // Converts seconds to ms, so 30 s gives 30000 ms. The button's own timer and the animator
        // both get this value.
        final long duration = 1000 * durationSecond;
        button.setAnimatorTime(duration);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1).setDuration(duration);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                // With the linear interpolator the fraction grows evenly; it is 0.5 at 15000 ms of
                // a 30000 ms run.
                final float fraction = ((Float) animation.getAnimatedValue()).floatValue();
                button.setAnimatorFraction(fraction);
            }
        });
        valueAnimator.start();
    }

    private void updateStatusText()
    {
        // update title
        if(presenter.isConnected())
        {
            setBindTitle(getString(R.string.bind_connecting_with_voice));
        }
        else if (presenter.isVoiceBind())
        {
            if (presenter.isSupported())
            {
                setBindTitle(getString(R.string.bind_connecting_with_ap));
            }
            else
            {
                // Countdown in whole seconds, floored at 0. With a voiceBindTimeoutSec of 60 and
                // an elapsedMillis of 5000, the remainder is 55.
                final int remainder = Math.max(BindStrings.voiceBindTimeoutSec - elapsedMillis / 1000, 0);
                String textString = String.format(getString(R.string.bind_connecting_with_ble), String.valueOf(remainder));
                int colorblue_st = 6; // index to begin
                // The blue span starts at index 6 and covers as many characters as the number has,
                // so 55 spans 6 to 8 with the end exclusive. This relies on the number sitting at
                // index 6 of the formatted bind_connecting_with_ble string.
                int colorblue_en = colorblue_st + String.valueOf(remainder).length();
                SpannableStringBuilder ssb = new SpannableStringBuilder(textString);
                ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#009fff")), colorblue_st, colorblue_en,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                setBindTitle(ssb);
            }
        }
        else if (presenter.isBindAvailable())
        {
            setBindTitle(getString(R.string.bind_connecting_with_ap));
        }
    }

    /**
     * Created only in the audio flow and null otherwise, which is why each use is null-checked.
     */
    private AudioPlayer voiceBinder;
    /**
     * Created only in the BLE flow. Whether it is set decides if onDestroy stops the device scan
     * and if activity results are forwarded.
     */
    private BleLinkManager bleConnector;
    private int savedVolumeStream = -1;

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (voiceBinder != null)
        {
            voiceBinder.stopPlayback();
        }
        if (bleConnector != null)
        {
            bleConnector.stop();
            TencentIMEngine.stopDeviceScan();
        }
        // stopSmartlink is called on every destroy, whichever flow ran.
        TencentIMEngine.stopSmartlink();
        if (handlerThread != null)
        {
            handlerThread.quit();
            handlerThread = null;
        }
        if (savedVolumeStream != -1)
        {
            setVolumeControlStream(savedVolumeStream);
        }
        // Stops the animation only on the view that the chosen flow made visible.
        if (sinWave != null && sinWave.getVisibility() == View.VISIBLE)
        {
            sinWave.stop();
        }
        if (rippleView != null && rippleView.getVisibility() == View.VISIBLE)
        {
            rippleView.stopRippleAnimation();
        }
    }

    @Override
    public void onBindSuccessPending()
    {
        if (presenter != null)
        {
            // Hands the AudioPlayer to the presenter; outside the audio flow this passes null.
            presenter.setConfig(voiceBinder);
        }
    }

    @Override
    public void onBindFinished()
    {
        if (voiceBinder != null)
        {
            voiceBinder.stopPlayback();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (bleConnector != null)
        {
            // Forwards activity results to the BleLinkManager, which was built with this activity.
            bleConnector.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void clearContentViews()
    {
        super.clearContentViews();
        // Model flags pick the back-button target, and the first match wins. If none match, the
        // listener left by super.clearContentViews stays.
        if (BindBaseModel.getInstance().supportsVoiceLink())
        {
            setActionBarLeftClickListener(new CustomActionBar.OnLeftClickListener()
            {
                @Override
                public void onLeftClick(View view)
                {
                    Intent intent = new Intent(DeviceBindConnectingAC.this, DeviceBindPrepareRemaindAC.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
        else if (BindBaseModel.getInstance().isInApConfigWhenBleSupported()
                 || BindBaseModel.getInstance().supportsApLink())
        {
            setActionBarLeftClickListener(new CustomActionBar.OnLeftClickListener()
            {
                @Override
                public void onLeftClick(View view)
                {
                    Intent intent = new Intent(DeviceBindConnectingAC.this, WifiDeviceBindActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
        else if (BindBaseModel.getInstance().isBindByOther()
                 && BindBaseModel.getInstance().supportsBleLink())
        {
            setActionBarLeftClickListener(new CustomActionBar.OnLeftClickListener()
            {
                @Override
                public void onLeftClick(View view)
                {
                    Intent intent = new Intent(DeviceBindConnectingAC.this, DeviceBindPrepareRemaindAC.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }
}
