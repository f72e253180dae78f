/*
 * Loops a silent audio clip while the app is in the background and pauses it in the foreground.
 * initPlayer runs from onCreate and from each start request. It stops the service when the login
 * is not valid, and otherwise creates the looping MediaPlayer once. onStartCommand registers
 * ForegroundReceiver a single time, and its app_foreground_change broadcasts choose between
 * pausePlayMusic and postStartPlayMusic. The playing flag keeps start and pause from being
 * repeated, and onDestroy releases the player and drops the receiver.
 */
package com.tencent.iot.keeplive;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.tencent.device.QLog;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.earphone.utils.HandlerUtils;
import com.tencent.iot.utils.LoginUtil;
import com.tencent.xiaowei.R;
import com.tencent.xiaowei.virtualspeaker.VirSpeakerPlayerMgrAdapter;

/**
 * APP进入后台循环播放一首空白音频。
 */
public class PlayerMusicService extends Service {
    private MediaPlayer mediaPlayer;
    private ForegroundReceiver foregroundReceiver;
    /**
     * Set by start and cleared by pause, stop and onDestroy. Repeated broadcasts in the same
     * direction therefore do not call start or pause twice.
     */
    private boolean playing = false;

    @Override
    public void onCreate() {
        super.onCreate();
        QLog.e("PlayerMusicService", "PlayerMusicService onCreate");
        initPlayer();
    }

    /**
     * 初始化音频播放器
     */
    private void initPlayer() {
        //判断账号是否有效
        if (!LoginUtil.getLoginInfo(CommonApplication.application).isValid()) {
            // Without a valid login no player is created. Each later start request runs initPlayer
            // again, calls stopSelf again and skips playback.
            stopSelf();
            return;
        }
        if (mediaPlayer == null) {
            //获取MediaPlayer对象
            mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.slience);
            // Looping lets a single start keep playing for as long as the app stays in the
            // background.
            mediaPlayer.setLooping(true);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //注册前后台切换广播
        if (foregroundReceiver == null) {
            // The null check keeps repeated startService calls from registering a second receiver.
            foregroundReceiver = new ForegroundReceiver();
            IntentFilter foregroundFilter = new IntentFilter();
            foregroundFilter.addAction("app_foreground_change");
            // From API 33 a runtime receiver must say whether it is exported. Below that, only
            // senders holding CommonApplication.INNER_BROADCAST_PERMISSION can reach it.
            if (android.os.Build.VERSION.SDK_INT >= 33) {
                CommonApplication.application.registerReceiver(foregroundReceiver, foregroundFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                CommonApplication.application.registerReceiver(foregroundReceiver, foregroundFilter, CommonApplication.INNER_BROADCAST_PERMISSION, null);
            }
        }
        // START_STICKY lets the system recreate the service after killing it. onStartCommand may
        // then get a null intent, which this method never reads.
        return START_STICKY;
    }

    class ForegroundReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            QLog.e("PlayerMusicService", "PlayerMusicService action: " + action);
            // app_foreground_status defaults to true, so a broadcast without it is treated as
            // foreground and pauses. In the background, playback starts only while
            // VirSpeakerPlayerMgrAdapter.isVirMusicPlay is false; otherwise the silent track is
            // paused.
            if ("app_foreground_change".equals(action)) {
                //APP进入前台，暂停播放
                if (intent.getBooleanExtra("app_foreground_status", true)) {
                    pausePlayMusic();
                } else {
                    //APP进入后台，开始播放
                    if (!VirSpeakerPlayerMgrAdapter.isVirMusicPlay)
                        postStartPlayMusic();
                    else
                        pausePlayMusic();
                }
            }
        }
    }

    private void postStartPlayMusic() {
        // Starting is handed to the handler from HandlerUtils instead of running inside onReceive.
        HandlerUtils.getHandler("").post(new Runnable() {
            @Override
            public void run() {

                startPlayMusic();
            }
        });
    }

    private void startPlayMusic() {
        try {
            QLog.e("PlayerMusicService", "PlayerMusicService startPlayMusic");
            // initPlayer runs again so a player released by stopPlayMusic is rebuilt, and a lapsed
            // login stops the service.
            initPlayer();
            if (mediaPlayer != null && !playing) {
                playing = true;
                mediaPlayer.start();
            }
        } catch (Exception ignore) {
        }
    }

    private void pausePlayMusic() {
        try {
            QLog.e("PlayerMusicService", "PlayerMusicService pausePlayMusic");
            if (mediaPlayer != null && playing) {
                playing = false;
                mediaPlayer.pause();
            }
        } catch (Exception ignore) {
        }
    }

    private void stopPlayMusic() {
        QLog.e("PlayerMusicService", "PlayerMusicService stopPlayMusic");
        try {
            if (mediaPlayer != null) {
                playing = false;
                mediaPlayer.stop();
                // The field is nulled after release so that initPlayer creates a fresh player on
                // the next start.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlayMusic();
        // Undoes the registration made in onStartCommand. The field is cleared so a later
        // onStartCommand registers anew.
        CommonApplication.application.unregisterReceiver(foregroundReceiver);
        foregroundReceiver = null;
        playing = false;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, PlayerMusicService.class);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
