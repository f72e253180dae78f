/*
 * A started service that turns intent extras into one music control command for a device and sends
 * it through TDAIAudio, showing a toast with the outcome. onStartCommand stores the extras in
 * fields. sendPlayCommand resolves the device id, with CommonApplication.curPlayDin as the
 * fallback, and checks that control is allowed. It then folds the earphone command into playCmd
 * and looks up the device's current play state. It sends only when no earlier command is still
 * waiting for its result. Binding is not supported, since onBind returns null.
 */
package com.tencent.iot.music.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.device.QLog;
import com.tencent.device.appsdk.TDAIAudio;
import com.tencent.device.info.TXAINewAudioPlayState;
import com.tencent.iot.base.CommonApplication;

import java.util.HashMap;

import unnamed.CommonPresenter;
import unnamed.ToastUtils;

public class PlayerService extends Service {

    private static String TAG = "MusicPlayerService";
    /**
     * Toast text for a successful command, keyed by command code; only codes 5, 6, 8, 9 and 10
     * have entries.
     */
    private static HashMap<Integer, String> playModeNames = new HashMap<Integer, String>();
    /**
     * Toast text for a failed command, keyed by command codes 0 to 6 and 8 to 10.
     */
    private static HashMap<Integer, String> errorMessages = new HashMap<Integer, String>();

    /**
     * These three fields persist between starts, but each onStartCommand with an intent overwrites
     * all of them before sendPlayCommand reads them.
     */
    private int playCmd;
    private int earPhone2VirDeviceCmd = -1;
    private long din = 0;
    private TXAINewAudioPlayState playState;
    /**
     * Set just before a command is sent and cleared in its result callback; while it is true, new
     * commands are dropped with a warning.
     */
    private boolean commandInFlight = false;

    static {
        playModeNames.put(8, "随机播放");
        playModeNames.put(10, "顺序播放");
        playModeNames.put(9, "单曲播放");
        playModeNames.put(5, "已收藏");
        playModeNames.put(6, "已取消收藏");

        errorMessages.put(0, "继续播放失败");
        errorMessages.put(2, "停止播放失败");
        errorMessages.put(1, "停止播放失败");
        errorMessages.put(8, "随机播放失败");
        errorMessages.put(10, "顺序播放失败");
        errorMessages.put(9, "单曲播放失败");
        errorMessages.put(3, "下一首失败");
        errorMessages.put(4, "上一首失败");
        errorMessages.put(5, "收藏失败");
        errorMessages.put(6, "取消收藏失败");
    }

    @Override
    public IBinder onBind(Intent intent) {
        QLog.i(TAG, 2, "onBind");
        return null;
    }

    @Override
    public void onCreate() {
        QLog.i(TAG, 2, "onCreate");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        QLog.i(TAG, 2, "onStartCommand in play music service");
        try {
            // The intent can be null when the system restarts the service; in that case nothing is
            // sent.
            if (intent != null) {
                // -1 means no command extra was given. A din of 0 means no device was given, and
                // curPlayDin is used instead.
                playCmd = intent.getIntExtra("cmd", -1);
                earPhone2VirDeviceCmd = intent.getIntExtra("isEarPhone2VirDeviceCmd", -1);
                din = intent.getLongExtra("EarPhone2VirDeviceDin", 0);
                // Sends only if at least one of the two command extras was present.
                if (playCmd != -1 || earPhone2VirDeviceCmd != -1) {
                    sendPlayCommand();
                }
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed so the start still returns the default start
            // mode.
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void sendPlayCommand() {
        final long finalDin = din == 0 ? CommonApplication.curPlayDin : din;
        if (CommonPresenter.getInstance().checkMusicControlAllowed(finalDin)) {
            // The earphone command overrides the cmd extra only for values 0, 1 and 2. For
            // example, cmd=8 with an earphone value of 2 sends 2, while an earphone value of 7
            // leaves 8.
            if (earPhone2VirDeviceCmd != -1) {
                QLog.w(TAG, "isEarPhone2VirDevice in playerService earPhone2VirDeviceCmd is %s !!!", earPhone2VirDeviceCmd);
                switch (earPhone2VirDeviceCmd) {
                    case 0: //继续播放
                        playCmd = 0;
                        break;
                    case 1:
                        playCmd = 1;
                        break;
                    case 2: //停止播放
                        playCmd = 2;
                        break;
                }
            }
            QLog.e(TAG, "din: " + finalDin + ", mPlayCmd: " + playCmd);
            playState = CommonApplication.audioPlayStateMap.get(finalDin);
            // If the device has no known play state, nothing is sent and the in-flight flag stays
            // unchanged.
            if (playState == null) {
                QLog.e(TAG, "PlayerService play state is null, do nothing!!!");
                return;
            }
            if (playCmd != -1) {
                if (!commandInFlight) {
                    commandInFlight = true;
                    // The sent code is captured because a later start can overwrite playCmd before
                    // this callback arrives; the toast must match the command that was actually
                    // sent.
                    final int sentCmd = playCmd;
                    TDAIAudio.sendCommonControlCmd(finalDin, playCmd, playState, new TDAIAudio.ISendCommonContrlCmdCallback() {
                        @Override
                        public void onResult(int ret, String descr) {
                            // Cleared first, whatever the result, so the next command is accepted.
                            commandInFlight = false;
                            // A ret of 0 means success, and any other value shows the failure
                            // message for the sent command.
                            if (ret == 0) { //播放模式命令发送成功
                                ToastUtils.getInstance().show(playModeNames.get(sentCmd));
                            } else {
                                ToastUtils.getInstance().show(errorMessages.get(sentCmd));
                            }
                        }
                    });
                } else {
                    QLog.w(TAG, "send control cmd too frequently, so abandon this request!");
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        QLog.i(TAG, 2, "onDestroy");
        super.onDestroy();
    }

}
