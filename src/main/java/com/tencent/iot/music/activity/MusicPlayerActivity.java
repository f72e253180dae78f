/*
 * Runs a full-screen music player for the selected device. initEvents builds a
 * SmartSoundController and registers with DeviceStatusDispatcher, and the buttons turn taps into
 * numeric controller commands. Results come back through the DeviceStatusCallback and
 * AudioPlayListener methods, which update the volume bar, the favourite icon, the play list popup
 * and the track text, cover and progress. refreshPlayerState re-reads the controller's current
 * info and play state; it runs at creation, on each new intent and after a device switch.
 * setControlsDisabled and setControlsEnabled grey out or restore the controls, driven by network
 * changes, device readiness and whether a track is loaded.
 */
package com.tencent.iot.music.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tencent.device.QLog;
import com.tencent.device.appsdk.DeviceInfo;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.device.info.TXAIAudioPlayInfo;
import com.tencent.device.info.TXAINewAudioPlayState;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.music.ui.CustomSeekBar;
import com.tencent.iot.view.MusicActionBar;
import com.tencent.xiaowei.R;

import java.util.ArrayList;

import unnamed.CommonPresenter;
import unnamed.CurPlayDinManager;
import unnamed.DeviceEventManager;
import unnamed.DeviceStatusCallback;
import unnamed.DeviceStatusDispatcher;
import unnamed.AudioPlayListener;
import unnamed.MusicPlayListPopup;
import unnamed.OnPlayItemClickListener;
import unnamed.OnRepeatClickListener;
import unnamed.PlayStateSyncListener;
import unnamed.SmartSoundController;
import unnamed.SoundChangePresenter;
import unnamed.TextViewUtils;
import unnamed.ToastUtils;

public class MusicPlayerActivity extends PlayerBaseTransitionActivity implements View.OnClickListener, DeviceStatusCallback, AudioPlayListener {

    private String logTag = "MusicPlayerActivity";
    private MusicActionBar actionBar6;
    private ImageView finishArrow;
    private ImageView albumCover;
    private CustomSeekBar playerSeekBar;
    private TextView musicNameView;
    private TextView artistNameView;
    private ImageView previousButton;
    private ImageView playButton;
    private ImageView nextButton;
    private ImageView repeatButton;
    private ImageView favorButton;
    private ImageView queueButton;
    private SmartSoundController player;
    private ImageView volumeImage;
    private SeekBar volumeSeekBar;
    /**
     * Volume bar value taken when a drag starts; onPlayStateChanged writes it back when the volume
     * change reports a nonzero code.
     */
    private int savedProgress;
    /**
     * Replaced by a new popup on each successful onPlayListLoaded and null until the first list
     * arrives, so every use checks both null and isShowing.
     */
    private MusicPlayListPopup playListPop;
    /**
     * Starts at -1 and is set by onPlayInfoChanged and onPlayListLoaded; the popup item click
     * compares against it to skip replaying the same row.
     */
    private int currentListPos = -1;//标记当前播放歌曲pos
    /**
     * Set just before the list request and cleared first thing in onPlayListLoaded, whatever its
     * outcome.
     */
    private boolean isLoadingPlayList = false;//正在获取歌曲列表标识，点一次获取一次，避免一直点一直获取
    //切换设备后的播放状态同步监听，只注册一次，页面销毁时移除
    private PlayStateSyncListener playStateSyncListener;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViews must run before initEvents, because initEvents attaches listeners to these
        // views and refreshPlayerState writes into them.
        findViews();
        initEvents();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Reapplied each time the window regains focus, not only once at creation.
            setImmersiveMode();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused activity gets a new intent instead of being recreated, so the screen is redrawn
        // from the controller's current state.
        refreshPlayerState();
    }

    private void initEvents() {

        // The controller is created and initialised before the dispatcher callback is added and
        // before refreshPlayerState, which returns early while player is null.
        player = new SmartSoundController(this);
        player.init(this);
        DeviceStatusDispatcher.getInstance().addCallback(this);
        player.pause();

        finishArrow.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        favorButton.setOnClickListener(this);
        queueButton.setOnClickListener(this);//播放列表入口

        // Runs after the click listeners are set; it also binds the action bar's device selector.
        refreshPlayerState();
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Keeps the value from before the drag so a failed change can be rolled back.
                savedProgress = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                QLog.i(logTag, 2,  "onStopTrackingTouch progress in second : " + seekBar.getProgress());
                // Only the final value is sent, when the drag ends; onProgressChanged sends
                // nothing for the positions in between.
                player.setPositionCallback(seekBar.getProgress());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each step undoes a registration: the controller, the dispatcher callback added in
        // initEvents, and the sync listener, which exists only once a device was picked in the
        // action bar.
        if (player!=null)
            player.release();
        DeviceStatusDispatcher.getInstance().removeCallback(this);
        if (playStateSyncListener != null)
            DeviceEventManager.getInstance().removeListener(playStateSyncListener);

        if(playerSeekBar!=null)
            playerSeekBar.release();
    }

    private void findViews() {
        actionBar6 = (MusicActionBar) findViewById(R.id.id_music_action_bar);
        finishArrow = (ImageView) findViewById(R.id.id_finish_arrow);
        albumCover = (ImageView)findViewById(R.id.id_album_cover);
        playerSeekBar = (CustomSeekBar)findViewById(R.id.id_player_seek_bar);
        musicNameView = (TextView)findViewById(R.id.id_music_name);
        artistNameView = (TextView)findViewById(R.id.id_music_artist);
        previousButton = (ImageView)findViewById(R.id.id_previous_music);
        playButton = (ImageView)findViewById(R.id.id_play_music);
        nextButton = (ImageView)findViewById(R.id.id_next_music);
        volumeSeekBar = (SeekBar)findViewById(R.id.id_volume_seek_bar);
        // The px14 dimension pads both sides of the volume bar; top and bottom padding are zero.
        volumeSeekBar.setPadding((int)getResources().getDimension(R.dimen.px14),0,(int)getResources().getDimension(R.dimen.px14),0);
        repeatButton = (ImageView)findViewById(R.id.id_repeat_music);
        favorButton = (ImageView) findViewById(R.id.id_favor_music);
        queueButton = (ImageView) findViewById(R.id.id_music_queue);//播放列表图标
        volumeImage = (ImageView) findViewById(R.id.id_volume_img);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_favor_music:
                if (player != null) {
                    TXAIAudioPlayInfo info = player.getCurrentInfo();
                    if (info != null) {
                        // Requests the opposite of the current favourite flag; the icon changes
                        // later, in onKeepStateChanged, and only when that reports code 0.
                        player.queryState(!info.keeped);
                    }
                }
                break;
            case R.id.id_previous_music:
                if (player != null)
                    player.playWithProgress(4);
                break;
            case R.id.id_repeat_music:
                switchPlayMode();
                break;
            case R.id.id_play_music:
                togglePlayFlow();
                break;
            case R.id.id_next_music:
                if (player != null)
                    player.playWithProgress(3);
                break;
            case R.id.id_music_queue:
                //播放列表
                DeviceInfo dinInfo = TDAppsdk.getDeviceInfo(CommonApplication.curPlayDin);
                if (dinInfo == null) {
                    ToastUtils.getInstance().show(getString(R.string.music_play_error_no_dev));
                    break;
                }
                // The pay code is checked for the device's product first; only codes 0 and 3 go on
                // to fetch the list, and any other code shows the membership toast.
                CommonPresenter.getInstance().getPayCode(dinInfo.productId, new CommonPresenter.PayCodeCallback() {
                    @Override
                    public void onPayCode(int payCode) {
                        if (payCode == 0 || payCode == 3) {//权限成功之后才去获取播放列表
                            // Repeated taps while a fetch is pending are dropped; onPlayListLoaded
                            // clears the flag.
                            if (isLoadingPlayList) {
                                QLog.w(logTag, "in in getting play list, so abandon this request!");
                                return;
                            }
                            isLoadingPlayList = true;
                            if (player != null)
                                player.setPlayListCallback();
                        } else {
                            ToastUtils.getInstance().show("开通音乐会员后可畅享权利");
                        }
                    }
                });
                break;
            case R.id.id_finish_arrow:
                onBackPressed();
            default:
                break;
        }
    }

    @Override
    public void startScaleDownAnimation() {
        QLog.e(logTag, "finishView<<>>");
        // A scale-down request runs no animation here; it goes back just like the arrow button.
        onBackPressed();
    }

    @Override
    public void onError(int code) {
        // The code is treated as a volume level: only 0 to 100 is applied, so 42 sets progress 42,
        // while -1 or 101 are ignored, as is any code while the bar is missing.
        if (code < 0 || code > 100 || volumeSeekBar == null) {
            return;
        }
        volumeSeekBar.setProgress(code);
    }

    @Override
    public void onPlayStateChanged(int code) {
        // The code is the result of a volume change: 0 only logs, and any other value shows a
        // toast and restores savedProgress from the start of the last drag.
        if(code == 0) {
            QLog.i(logTag, "调节音量成功");
        }else{
            ToastUtils.getInstance().show("调节音量失败");
            if (volumeSeekBar != null) {//回退到上一次调节
                volumeSeekBar.setProgress(savedProgress);
            }
        }
    }

    @Override
    public void onPlayInfoChanged(int status, int randomIndex ,TXAIAudioPlayInfo info) {
        // A nonzero status shows a failure toast and leaves currentListPos unchanged.
        if(status != 0) {
            ToastUtils.getInstance().show("点播失败");
            return;
        }
        QLog.e(logTag, "onPlayAtListPos<<>> listPos: " + randomIndex);
        // randomIndex becomes the current list position, and an open popup moves its highlight to
        // it.
        currentListPos = randomIndex;
        if(playListPop!=null && playListPop.isShowing())
            playListPop.setCurrentIndex(randomIndex);
    }

    /**
     * 获取歌曲列表
     * @param status 失败或成功
     */
    @Override
    public void onPlayListLoaded(int status, int listIndex, ArrayList<TXAIAudioPlayInfo> list) {
        // Cleared before any early return, so a failed or refused fetch never blocks the next tap.
        isLoadingPlayList = false;//复位
        if(player == null)
            return;
        if(status != 0) {
            ToastUtils.getInstance().show("获取播放列表失败");
            return;
        }
        // A listIndex of -2 is handled on its own: it shows the no_vip_no_music_list text and
        // opens no popup.
        if (listIndex == -2) {
            ToastUtils.getInstance().show(getString(R.string.no_vip_no_music_list));
            return;
        }
        currentListPos = listIndex;
        QLog.e(logTag, "onGetPlayList<<>> MusicPlayerListPop initDataSource list size: " + list.size());
        // The data goes through a static setter before a new popup is built; each load replaces
        // the previous playListPop reference.
        MusicPlayListPopup.setPlayData(player.getPlayState(), list, listIndex);
        playListPop = new MusicPlayListPopup(MusicPlayerActivity.this);
        playListPop.show();
        playListPop.setRepeatListener(new OnRepeatClickListener() {
            @Override
            public void onRepeatClick() {
                QLog.e(logTag, "play list pop change play state<<>>");
                switchPlayMode();
            }
        });
        playListPop.setItemClickListener(new OnPlayItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // Compared with currentListPos at click time, which onPlayInfoChanged keeps
                // current, so tapping the row that is already playing sends nothing.
                if (pos == currentListPos) {
                    QLog.e(logTag, "click the same music pos, do nothing");
                    return;
                }
                player.play(pos);
            }
        });
    }

    @Override
    public void onKeepStateChanged(int code, boolean isNeedKeep, String msg) {
        QLog.i(logTag, "onKeepOrUnKeepMusic errCode: " + code + ", isNeedKeep: " + isNeedKeep);
        // Only code 0 updates the icon and the controller; the message toast appears for every
        // code, success or not.
        if(code == 0) {
            favorButton.setImageResource(isNeedKeep ? R.drawable.favor_music : R.drawable.no_favor_music);
            player.setEnabled(isNeedKeep);
        }

        ToastUtils.getInstance().show(msg);
    }

    @Override
    public void onVolumeChanged(int key) {
        // Keys 3 and 4 refresh the track text, cover and favourite icon; keys 8, 9 and 10 refresh
        // only the repeat icon; other keys are ignored. These are the same numbers that the
        // previous, next and play-mode buttons send to playWithProgress.
        switch (key) {

            case 3:
            case 4:
                updatePlayInfo();
                break;
            case 8:
            case 9:
            case 10:
                updateRepeatIcon();
                break;
            default:
                break;
        }
    }

    private void refreshPlayerState() {
        // Nothing here runs before initEvents creates the controller.
        if (null == player)
            return;
        updateFavorVisibility();
        player.setErrorCallback();
        TXAIAudioPlayInfo info = player.getCurrentInfo();
        // No info, or an empty playId, counts as nothing loaded: the screen gets placeholder text
        // and cover, disabled controls, a locked seek bar at progress 0 and a volume bar at 0.
        if (info == null || TextUtils.isEmpty(info.playId)) {
            artistNameView.setText(getResources().getString(R.string.guide_banner_descri));
            artistNameView.setText(CommonPresenter.getInstance().replaceWakeWord(getResources().getString(R.string.guide_banner_descri), CommonApplication.getProductIdForDevice(CommonApplication.curPlayDin)));
            musicNameView.setText(getResources().getString(R.string.guide_banner_title));
            albumCover.setImageResource(R.drawable.defaule_music_bg);

            //禁用
            setControlsDisabled();

            playerSeekBar.setDuration(0.1);
            playerSeekBar.setSeekbarTouchable(false);
            playerSeekBar.updateProgress(false,0);
            volumeSeekBar.setProgress(0);
        } else {
            // Controls are disabled when isDeviceReady returns true and enabled otherwise;
            // onStatusChanged follows the same rule.
            if(CommonPresenter.getInstance().isDeviceReady()){
                setControlsDisabled();
            }else {
                setControlsEnabled();
            }
            // Track info, progress and repeat icon are redrawn whatever the device check decided;
            // only the enabled state differs between its branches.
            updatePlayInfo();
            updateProgressUI();
            updateRepeatIcon();
            // An open play list popup also gets the fresh play state.
            if(playListPop!=null && playListPop.isShowing())
                playListPop.updatePlayState(player.getPlayState());
        }

        // Re-bound on every refresh, including the refresh the sync listener triggers, using
        // curPlayDin as it stands at that moment.
        if (actionBar6!=null)
        actionBar6.bindDevice(CommonApplication.curPlayDin, new MusicActionBar.OnDeviceSelectedListener() {
            @Override
            public void onDeviceSelected(DeviceInfo info) {
                if (info != null) {
                    //切换设备
                    CurPlayDinManager.getInstance().updateCurPlayDin(info.din);

                    // One listener serves every device selection; it refreshes this screen and
                    // notifies SoundChangePresenter.
                    if (playStateSyncListener == null) {
                        // Registered with DeviceEventManager only once and removed in onDestroy.
                        playStateSyncListener = new PlayStateSyncListener() {
                            @Override
                            public void onSyncPlayState() {
                                refreshPlayerState();

                                SoundChangePresenter.getInstance().notifyListeners();
                            }
                        };
                        DeviceEventManager.getInstance().addListener(playStateSyncListener);
                    }
                }
            }
        });
    }

    private void updateFavorVisibility() {
        // Reads the controller's state without a null check of its own; refreshPlayerState checks
        // player before calling. Both the favourite and repeat buttons hide when the appID equals
        // the fixed string below, and a null state or any other appID shows them.
        TXAINewAudioPlayState state = player.getPlayState();
        //该音源不显示收藏和循环按钮
        if (state != null && "YOUR_MUSIC_APP_ID".equals(state.appID)) {
            favorButton.setVisibility(View.GONE);
            repeatButton.setVisibility(View.GONE);
        }
        else {
            favorButton.setVisibility(View.VISIBLE);
            repeatButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns the current play mode into a command for playWithProgress: mode 0 sends 9, mode 2
     * sends 8, and any other mode, such as 1, sends 10. A null state sends nothing.
     */
    private void switchPlayMode(){
        if (player == null)
            return;

        TXAINewAudioPlayState state = player.getPlayState();

        if(state!=null){
            int mgrPlayMode = 10;

            //事实状态转命令值
            switch (state.playMode){
                case 0:
                    mgrPlayMode = 9;
                    break;
                case 2:
                    mgrPlayMode = 8;
                    break;
                default:
                    break;
            }

            QLog.e(logTag, "mgrPlayMode: " + mgrPlayMode);
            player.playWithProgress(mgrPlayMode);
        }
    }

    /**
     * Only a playState other than 0 changes the icon: modes 0, 1 and 2 pick the shuffle, single
     * and order icons, and any other mode keeps the current icon.
     */
    private void updateRepeatIcon() {
        if (player == null)
            return;
        TXAINewAudioPlayState state = player.getPlayState();
        if(state!=null && state.playState!=0){
            switch (state.playMode){
                case 0:
                    repeatButton.setImageResource(R.drawable.btn_music_shuffle_cycle);
                    break;
                case 1:
                    repeatButton.setImageResource(R.drawable.btn_music_single_cycle);
                    break;
                case 2:
                    repeatButton.setImageResource(R.drawable.btn_music_order_cycle);
                default:
                    break;
            }
        }
    }

    /**
     * Maps playState to a command: states 1 and 6 send 1, state 2 sends 0, and any other state
     * sends -1, which is still passed to playWithProgress. A null state sends nothing.
     */
    private void togglePlayFlow() {
        if (player == null)
            return;
        TXAINewAudioPlayState state = player.getPlayState();

        if(state!=null){
            int playFlowMode = -1;

            //状态转命令值
            switch (state.playState){
                case 1:
                    playFlowMode = 1;
                    break;
                case 2:
                    playFlowMode = 0;
                    break;
                case 6:
                    playFlowMode = 1;
                    break;
                default:
                    break;
            }
            QLog.e(logTag, "mgrPlayFlow, playFlowMode: " + playFlowMode);

            player.playWithProgress(playFlowMode);
        }
    }

    private void updatePlayInfo()  {
        // Reads player without a null check, so a controller must already exist. An empty singer,
        // song name or cover leaves the previous text or image in place, while the favourite icon
        // is set from keeped every time.
        TXAIAudioPlayInfo info = player.getCurrentInfo();

        if (info == null) {
            return;
        }
        String artistName = info.singer;
        String musicName = info.songName;
        String coverUrl = info.cover;
        if (!TextUtils.isEmpty(artistName)) {
            artistNameView.setText(artistName);
            TextViewUtils.setMaxLinesWithEllipsis(artistNameView, 1);
        }
        if (!TextUtils.isEmpty(musicName)) {
            musicNameView.setText(musicName);
            TextViewUtils.setMaxLinesWithEllipsis(musicNameView, 1);
        }
        if (!TextUtils.isEmpty(coverUrl)) {
            // Cleared first so the old cover is not shown while the new one loads.
            albumCover.setImageDrawable(null);
            String adjUrl = resizeCoverUrl(coverUrl);
            if (TextUtils.isEmpty(adjUrl)) {
                adjUrl = null;
            }
            // Loads into a square of activity_cover_cover_size, centre-cropped, tagged with this
            // activity, with the default background as placeholder.
            Picasso.with(CommonApplication.getAppContext())
                    .load(adjUrl)
                    .placeholder(R.drawable.defaule_music_bg)
                    .centerCrop()
                    .resizeDimen(R.dimen.activity_cover_cover_size,R.dimen.activity_cover_cover_size)
                    .tag(MusicPlayerActivity.this)
                    .into(albumCover);
        }
        boolean isKeep = info.keeped;
        if (isKeep) {
            favorButton.setImageResource(R.drawable.favor_music);
        } else {
            favorButton.setImageResource(R.drawable.no_favor_music);
        }
    }

    /**
     * Replaces every 120x120 in the URL with 500x500, so a URL ending cover_120x120.jpg ends
     * cover_500x500.jpg; URLs without that text, and null or empty input, come back unchanged.
     */
    private String resizeCoverUrl(String po) {
        if (!TextUtils.isEmpty(po)) {
            return po.replace("120x120", "500x500");
        }
        return po;
    }

    /**
     * Position comes from player.getPlayMode and duration from the current info. States 1 and 6
     * show the play icon and pass true to updateProgress, state 2 shows the stop icon and passes
     * false, and other states leave the view as it is. In every branch the seek bar stays
     * untouchable.
     */
    private void updateProgressUI() {
        if (player == null)
            return;

        TXAINewAudioPlayState state = player.getPlayState();
        TXAIAudioPlayInfo info = player.getCurrentInfo();

        if (state != null) {
            int seekPos = player.getPlayMode();
            QLog.i(logTag, "updatePlayFlowUI seek pos: " + seekPos + ",playState: " + state.playState);
            switch (state.playState) {

                case 1:
                case 6:
                    playButton.setImageResource(R.drawable.btn_music_play);
                    playerSeekBar.setDuration(info.duration);
                    playerSeekBar.updateProgress(true, seekPos);
                    playerSeekBar.setSeekbarTouchable(false);
                    break;
                case 2:
                    playButton.setImageResource(R.drawable.btn_music_stop);
                    playerSeekBar.setDuration(info.duration);
                    playerSeekBar.updateProgress(false, seekPos);
                    playerSeekBar.setSeekbarTouchable(false);

                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onNetRestored() {
        super.onNetRestored();
        // Enables every control without checking for a loaded track, unlike onStatusChanged.
        setControlsEnabled();
    }

    @Override
    public void onNetLost() {
        super.onNetLost();
        setControlsDisabled();
    }

    public void setControlsDisabled() {
        // Each view is checked for null, since this can run before findViews has filled the
        // fields. Buttons and the volume icon are disabled and tinted #e5e5e5.
        QLog.i(logTag, 2, "NoNetDisable");
        if (previousButton != null){
            previousButton.setEnabled(false);
            previousButton.setColorFilter(Color.parseColor("#e5e5e5"));
        }


        if(playButton != null) {
            playButton.setEnabled(false);
            playButton.setColorFilter(Color.parseColor("#e5e5e5"));
        }

        if (nextButton != null) {
            nextButton.setEnabled(false);
            nextButton.setColorFilter(Color.parseColor("#e5e5e5"));
        }

        if (repeatButton != null) {
            repeatButton.setEnabled(false);
            repeatButton.setColorFilter(Color.parseColor("#e5e5e5"));
        }

        if(queueButton != null) {
             queueButton.setEnabled(false);
             queueButton.setColorFilter(Color.parseColor("#e5e5e5"));
        }
        if(favorButton !=null){
                favorButton.setEnabled(false);
                favorButton.setColorFilter(Color.parseColor("#e5e5e5"));
        }

        if (volumeImage != null) {
            volumeImage.setEnabled(false);
            volumeImage.setColorFilter(Color.parseColor("#e5e5e5"));
        }


        if (volumeSeekBar!= null) {
            volumeSeekBar.setEnabled(false);
            // SRC mode replaces the drawable's colours with the tint instead of blending them.
            volumeSeekBar.getThumb().setColorFilter(Color.parseColor("#19000000"), PorterDuff.Mode.SRC);
            volumeSeekBar.getProgressDrawable().setColorFilter(Color.parseColor("#19000000"), PorterDuff.Mode.SRC);

            // The play seek bar is tinted only when it has a thumb, and only inside the volume
            // bar's null check.
            if (playerSeekBar.getThumb()!=null) {
                playerSeekBar.getThumb().setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC);
                playerSeekBar.getProgressDrawable().setColorFilter(Color.parseColor("#19000000"), PorterDuff.Mode.SRC);
            }
        }
    }

    public void setControlsEnabled() {
        // Reverses setControlsDisabled step by step: it enables each view and clears the colour
        // filters that method set.
        QLog.i(logTag, 2, "Netable");
        if (previousButton != null) {
            previousButton.setEnabled(true);
            previousButton.clearColorFilter();
        }

        if(playButton != null) {
            playButton.setEnabled(true);
            playButton.clearColorFilter();
        }


        if (nextButton != null) {
            nextButton.setEnabled(true);
            nextButton.clearColorFilter();
        }

        if (repeatButton != null) {
            repeatButton.setEnabled(true);
            repeatButton.clearColorFilter();
        }

        if(queueButton != null) {
            queueButton.setEnabled(true);
            queueButton.clearColorFilter();
        }

        if(favorButton !=null){
            favorButton.setEnabled(true);
            favorButton.clearColorFilter();
        }

        if (volumeImage != null) {
            volumeImage.setEnabled(true);
            volumeImage.clearColorFilter();
        }


        if (volumeSeekBar!= null) {
            volumeSeekBar.setEnabled(true);
            volumeSeekBar.getThumb().clearColorFilter();
            volumeSeekBar.getProgressDrawable().clearColorFilter();

            if (playerSeekBar.getThumb()!=null) {
                playerSeekBar.getThumb().clearColorFilter();
                playerSeekBar.getProgressDrawable().clearColorFilter();
            }
        }
    }

    @Override
    public void onStatusChanged()
    {
        // A ready device disables the controls. Otherwise the controls are enabled only when the
        // current info has a non-empty playId; a null player or no loaded track disables them.
        if (CommonPresenter.getInstance().isDeviceReady()) {
            setControlsDisabled();
            return;
        } else if (player != null) {
            if (player.getCurrentInfo() != null &&
                    !TextUtils.isEmpty(player.getCurrentInfo().playId)) {

                setControlsEnabled();
                return;
            }
            setControlsDisabled();
        }else
            setControlsDisabled();
    }


}
