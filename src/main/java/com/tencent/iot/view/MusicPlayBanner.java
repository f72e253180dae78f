/*
 * A custom RelativeLayout that inflates a music control bar and keeps it in step with the play
 * info and play state stored in CommonApplication's maps under curPlayDin. refreshBanner shows a
 * disabled guide bar when nothing is playing. updateBanner, reached through refreshPlayState and
 * every sound-change callback, fills in the song, singer, cover and play button. Both hide or skip
 * the bar when isPlaybackBlocked or the earphone-disconnected check says so. Tapping the bar opens
 * MusicPlayerActivity, and tapping the play button maps the current play state to an index sent to
 * AudioPlayManager.
 */
package com.tencent.iot.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tencent.device.QLog;
import com.tencent.device.info.TXAIAudioPlayInfo;
import com.tencent.device.info.TXAINewAudioPlayState;
import com.tencent.iot.base.BaseActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.earphone.utils.HandlerUtils;
import com.tencent.iot.music.activity.MusicPlayerActivity;
import com.tencent.xiaowei.R;
import com.tencent.xiaowei.virtualspeaker.VirSpeakerIPCUtil;

import unnamed.AudioPlayManager;
import unnamed.CommonPresenter;
import unnamed.SoundChangeListener;
import unnamed.SoundChangePresenter;
import unnamed.TextViewUtils;
import unnamed.ToastUtils;

/**
 * 音乐播放控制栏
 **/
public class MusicPlayBanner extends RelativeLayout implements SoundChangeListener {
    /**
     * Every lookup in this banner is keyed by CommonApplication.curPlayDin, so the bar always shows
     * the play info, play state and device name stored under that one key.
     */
    private RelativeLayout controlLayout;
    private ImageView albumImage;
    private TextView deviceText;
    private TextView songNameView;
    private ImageView playButton;
    private TextView singerNameView;
    private TextView guideText;
    private LinearLayout singSongLayout;
    /**
     * Created in init from the context field, so initViews must run first; only changePlayFlowMode
     * uses it, to read the play state and send playIndex.
     */
    private AudioPlayManager playFlowHelper;
    /**
     * The constructor's context, saved in initViews; openPlayerActivity casts it to Activity on
     * the shared-element path.
     */
    private Context context;
    private String logTag = "MusicPlayBanner";

    public MusicPlayBanner(Context context) {
        this(context, null);
    }

    public MusicPlayBanner(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public MusicPlayBanner(Context context, AttributeSet attributeSet, int resID) {
        super(context, attributeSet, resID);
        // initViews must come first because init reads context, controlLayout and playButton,
        // which only initViews assigns; swapped, init would dereference null views.
        initViews(context);
        init();

    }

    /**
     * 设备未在播放时，根据参数显示引导提示或隐藏控制栏
     *
     * @param unLoginNeverNotify 为 true 时显示引导提示
     */
    public void refreshBanner(boolean unLoginNeverNotify) {
        // Read before the blocked check but used only after it; it is null when nothing has been
        // stored for curPlayDin.
        TXAIAudioPlayInfo playInfo = CommonApplication.audioPlayInfoMap.get(CommonApplication.curPlayDin);

        // 非法检测
        if (isPlaybackBlocked()) return;
        // 设备没有在播放才提示播放
        if (playInfo != null && !TextUtils.isEmpty(playInfo.playId)) {// 正在播放，跳过
            // A non-empty playId means something is playing, so updateBanner owns the bar and this
            // method leaves it untouched.
            return;
        }
        String deviceName = CommonApplication.getDeviceNameByDin(CommonApplication.curPlayDin);
        if (TextUtils.isEmpty(deviceName)) { // 没有设备名称
            // Without a device name there is nothing for deviceText, so the bar keeps its current
            // visibility.
            return;
        }
        if (controlLayout != null) {
            // When this reports disconnected, the bar is hidden whatever unLoginNeverNotify says.
            boolean flag = CommonPresenter.getInstance().isEarphoneDisconnected(CommonApplication.curPlayDin);
            if (flag) {
                controlLayout.setVisibility(GONE);
            } else {
                if (unLoginNeverNotify) {
                    controlLayout.setVisibility(VISIBLE);
                    albumImage.setVisibility(GONE);
                    singSongLayout.setVisibility(GONE);
                    guideText.setVisibility(VISIBLE);
                    // The guide string passes through replaceWakeWord with the product id of
                    // curPlayDin, so its wording can differ per device product.
                    String temp = CommonPresenter.getInstance().replaceWakeWord(getResources().getString(R.string.guide_banner_text), CommonApplication.getProductIdForDevice(CommonApplication.curPlayDin));
                    guideText.setText(temp);
                    deviceText.setText(deviceName);
                    // Guide mode shows the stop icon but disables and grays the button, and it
                    // stays that way until updateBanner or enablePlayButton changes it.
                    playButton.setImageResource(R.drawable.btn_banner_music_stop);
                    playButton.setEnabled(false);
                    playButton.setColorFilter(Color.parseColor("#888888"));
                } else {
                    // Not playing and no guide requested, so the bar is hidden.
                    controlLayout.setVisibility(GONE);
                }
            }
        }
    }

    private void init() {
        playFlowHelper = new AudioPlayManager(context);
        // Registered here and again in onAttachedToWindow, where the remove-then-add keeps a
        // single registration.
        SoundChangePresenter.getInstance().addListener(this);
        controlLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayerActivity();
            }
        });
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果设备离线，则进行提示
                if (CommonPresenter.getInstance().isDeviceReady()) {
                    // The toast and changePlayFlowMode are exclusive: when isDeviceReady returns
                    // true the tap shows only the toast and sends no command.
                    ToastUtils.getInstance().show("设备离线，无法播放");
                } else {
                    changePlayFlowMode();
                }
            }
        });
    }

    private void openPlayerActivity() {
        // Only a BaseActivity host gets contentVisible set and its content animation run before
        // the player opens.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).contentVisible = true;
            ((BaseActivity) context).showContentWithAnimation();
        }

        Intent i = new Intent(context, MusicPlayerActivity.class);
        QLog.w(logTag, 2, "PlayStateChanged send cmd in control layout.");
        // From API 27 the player opens with a shared-element transition that pairs albumImage and
        // controlLayout with the card_img and card_lay names, which requires context to be an
        // Activity. Below that, it starts normally and applies the slide-up animation only for an
        // Activity context.
        if (android.os.Build.VERSION.SDK_INT >= 27) {
            // The reenter transition is set on the host window before starting, so it applies when
            // coming back from the player.
            Transition transition = TransitionInflater.from(context).inflateTransition(R.transition.share_ele_change_bounds_back);
            ((Activity) context).getWindow().setSharedElementReenterTransition(transition);

            Pair<View, String> pair = Pair.create(albumImage, context.getResources().getString(R.string.card_img));
            Pair<View, String> pair2 = Pair.create(controlLayout, context.getResources().getString(R.string.card_lay));
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, pair2, pair);
            ActivityCompat.startActivity((Activity) context, i, options.toBundle());
        } else {
            context.startActivity(i);
            if (context instanceof Activity) {
            	((Activity) context).overridePendingTransition(R.anim.music_translate_bottom_to_up, R.anim.translate_stable);
            }
        }
    }

    private void changePlayFlowMode() {
        // 非法检测
        if (!CommonPresenter.getInstance().checkMusicControlAllowed(CommonApplication.curPlayDin)) {
            // No command is sent when music control is not allowed for curPlayDin.
            return;
        }
        if (playFlowHelper == null) return;
        // Taken from playFlowHelper; a null state sends nothing.
        TXAINewAudioPlayState playState = playFlowHelper.getPlayState();
        if (playState != null) {
            // Example: state 2 gives index 0, state 1 gives 1, and state 6 gives 2. Any other
            // state keeps -1, which is still logged and passed to playIndex.
            int playFlowMode = -1;
            switch (playState.playState) {
                case 6:
                    playFlowMode = 2;
                    break;
                case 2:
                    playFlowMode = 0;
                    break;
                case 1:
                    playFlowMode = 1;
                    break;
            }
            QLog.i(logTag, "mgrPlayFlow, playFlowMode: " + playFlowMode);
            playFlowHelper.playIndex(playFlowMode);
        }
    }

    private void initViews(Context context) {
        this.context = context;
        // Inflated with a null root and then added, so the layout's root becomes this banner's
        // child; every lookup below goes through baseView.
        View baseView = inflate(context, R.layout.music_play_banner, null);
        addView(baseView);
        controlLayout = (RelativeLayout) baseView.findViewById(R.id.id_ctl_layout);
        singSongLayout = (LinearLayout) baseView.findViewById(R.id.id_sing_song_ll);
        playButton = (ImageView) baseView.findViewById(R.id.id_play_btn);

        albumImage = (ImageView) baseView.findViewById(R.id.id_album_img);
        songNameView = (TextView) baseView.findViewById(R.id.id_song_name);
        singerNameView = (TextView) baseView.findViewById(R.id.id_singer_name);
        guideText = (TextView) baseView.findViewById(R.id.id_guide_text);
        deviceText = (TextView) baseView.findViewById(R.id.id_device_tv);
    }

    /*** 根据播放信息和播放状态刷新控制栏 */
    public void updateBanner(TXAIAudioPlayInfo playInfo, TXAINewAudioPlayState playState) {
        // Returns without any change if initViews has not bound these views.
        if (controlLayout == null || singerNameView == null || songNameView == null) return;
        // Blocked playback hides the bar here, whereas refreshBanner just returns in that case.
        if (isPlaybackBlocked()) {
            controlLayout.setVisibility(GONE);
            return;
        }
        boolean flag = CommonPresenter.getInstance().isEarphoneDisconnected(CommonApplication.curPlayDin);
        if (flag) {
            controlLayout.setVisibility(GONE);
        } else {
            // Missing info, missing state or an empty playId all count as not playing and hide the
            // bar; refreshBanner covers the guide for that case.
            if (playInfo == null || playState == null || TextUtils.isEmpty(playInfo.playId)) {
                controlLayout.setVisibility(GONE);
                return;
            }
            controlLayout.setVisibility(VISIBLE);
            singSongLayout.setVisibility(VISIBLE);
            songNameView.setText(playInfo.songName);
            singerNameView.setText(playInfo.singer);
            //进行省略号显示处理
            TextViewUtils.ellipsizeText(songNameView, 15);
            TextViewUtils.ellipsizeText(singerNameView, 10);
            albumImage.setVisibility(VISIBLE);
            // The cover loads only when a URL is present; otherwise albumImage keeps whatever it
            // last showed.
            if (!TextUtils.isEmpty(playInfo.cover))
                Picasso.with(CommonApplication.getAppContext()).load(playInfo.cover).into(albumImage);

            // 检测设备是否离线，如果离线，不可播放
            if (CommonPresenter.getInstance().isDeviceReady()) {
                playButton.setEnabled(true);
                   playButton.setColorFilter(Color.parseColor("#888888"));
                QLog.e(logTag, "curDin is offline, gray display btn");
            } else {
                playButton.setEnabled(true);
                playButton.clearColorFilter();
            }
            // States 6 and 1 show the play icon, and every other state, including 2, shows the
            // stop icon.
            if (playState.playState == 6 || playState.playState == 1) {
                playButton.setImageResource(R.drawable.btn_banner_music_play);
            } else {
                playButton.setImageResource(R.drawable.btn_banner_music_stop);
            }
            deviceText.setVisibility(VISIBLE);
            // Re-read from curPlayDin on every update, so a change of current device appears on
            // the next refresh.
            deviceText.setText(CommonApplication.getDeviceNameByDin(CommonApplication.curPlayDin));

            // Hides the guide text that refreshBanner may have shown.
            guideText.setVisibility(GONE);
        }
    }

    /**
     * 耳机已连接或者是内部用户时返回 true，此时不显示控制栏
     */
    private boolean isPlaybackBlocked() {
        // Logs both flags on every call, so each refresh writes a debug line.
        QLog.d("QQMusic", "耳机是否连接 = " + VirSpeakerIPCUtil.mEarConned + " " + "是内部用户吗 = " + CommonApplication.isInnerUser);
        return VirSpeakerIPCUtil.mEarConned || CommonApplication.isInnerUser;
    }

    public void refreshPlayState() {
        // Both values are read for curPlayDin and either may be null, which updateBanner treats as
        // not playing.
        TXAINewAudioPlayState playState = CommonApplication.audioPlayStateMap.get(CommonApplication.curPlayDin);
        TXAIAudioPlayInfo playInfo = CommonApplication.audioPlayInfoMap.get(CommonApplication.curPlayDin);
        updateBanner(playInfo, playState);
    }

    public void setBannerVisible(boolean visible) {
        // Toggles only controlLayout; the contents stay as the last refresh left them.
        controlLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    public boolean isBannerVisible() {
        return controlLayout.getVisibility() == VISIBLE;
    }


    /**
     * The change is posted through HandlerUtils' main handler rather than applied directly, so it
     * runs later, in post order with enablePlayButton.
     */
    public void disablePlayButton() {
        if (playButton != null) {
            HandlerUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    playButton.setEnabled(false);
                    playButton.setColorFilter(Color.parseColor("#888888"));
                }
            });
        }
    }

    public void enablePlayButton() {
        if (playButton != null) {
            HandlerUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    playButton.setEnabled(true);
                    playButton.clearColorFilter();
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again after a detach, without adding this view twice.
        SoundChangePresenter.getInstance().removeListener(this);
        SoundChangePresenter.getInstance().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with onAttachedToWindow so a detached banner gets no sound-change refreshes.
        SoundChangePresenter.getInstance().removeListener(this);
    }

    @Override
    public void onSoundChanged() {
        // Each sound change re-reads both maps for curPlayDin rather than using data from the
        // event.
        refreshPlayState();
    }
}
