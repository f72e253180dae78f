/*
 * Tracks whether the virtual speaker's music session is playing, using the player manager's
 * playlist and playback callbacks, and holds a partial wake lock only while that music plays with
 * the app in the background. The constructor registers a receiver for app-internal broadcasts. A
 * foreground change re-checks the lock. A TTS broadcast fetches speech audio and plays it under
 * transient audio focus. Bluetooth-off, account-out and stop broadcasts pause or stop the player
 * of the last session id seen. Every playlist and playback callback stores its session id first,
 * so later broadcasts act on the most recent session.
 */
package com.tencent.xiaowei.virtualspeaker;

import android.os.Build;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.PowerManager;
import android.text.TextUtils;

import com.tencent.device.QLog;
import com.tencent.iot.base.CommonApplication;
import com.tencent.xiaowei.control.IXWeiPlayer;
import com.tencent.xiaowei.control.IXWeiPlayerMgr;
import com.tencent.xiaowei.control.XWeiControl;
import com.tencent.xiaowei.control.info.XWeiMediaInfo;
import com.tencent.xiaowei.info.XWResponseInfo;
import com.tencent.xiaowei.player.XWeiPlayerMgr;
import com.tencent.xiaowei.sdk.XWSDK;

public class VirSpeakerPlayerMgrAdapter implements XWeiPlayerMgr.SkillUIEventListener {
    private static final String TAG = "VirSpeakerPlayerMgrAdapter";
    /**
     * Static, so it is shared by all instances. It is set true by add, update, remove, play and
     * resume callbacks, and false by pause and finish.
     */
    public static boolean isVirMusicPlay = false;

    /**
     * Starts true, so no wake lock is taken until a broadcast reports that the app went to the
     * background.
     */
    private boolean isAppForeground = true;
    private PowerManager.WakeLock wakeLock = null;
    private OutBroadcastReceiver outBroadcastReceiver;
    private AudioManager mAudioManager = (AudioManager)CommonApplication.application.getSystemService(Context.AUDIO_SERVICE);
    private AudioManager.OnAudioFocusChangeListener listener;
    /**
     * Stays -1 until the first player callback; any broadcast before that looks up the player for
     * -1.
     */
    private int sessionId = -1;

    class OutBroadcastReceiver extends BroadcastReceiver{

        private OutBroadcastReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("app_foreground_change".equals(action)) {
                // A missing extra counts as foreground, which leads acquireOrReleaseLock to
                // release the lock.
                isAppForeground = intent.getBooleanExtra("app_foreground_status", true);
                acquireOrReleaseLock();
            } else if ("XW_TTS".equals(action)) {
                final String tts = intent.getStringExtra("tts");
                QLog.d(TAG, "tts BroadcastReceiver receive tts :" + tts);
                // A null or empty text never reaches the SDK.
                if(TextUtils.isEmpty(tts)){
                    return;
                }
                XWSDK.getInstance().requestTTS (tts.getBytes(), new XWSDK.RequestListener() {
                    @Override
                    public boolean onRequest(int requestSeq, final XWResponseInfo rspData, byte[] recv_data) {
                        // A new listener replaces the field on each TTS response. Inside it, self
                        // captures that specific listener, so each playback abandons the focus it
                        // requested itself even after the field has moved on.
                        listener = new AudioManager.OnAudioFocusChangeListener() {
                            @Override
                            public void onAudioFocusChange(int focusChange) {
                                QLog.d(TAG,"onAudioFocusChange focusChange: " + focusChange);
                                final AudioManager.OnAudioFocusChangeListener self = this;
                                if(focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK){
                                    // Only the first item of the first resource group is played;
                                    // any further resources are ignored.
                                    if (rspData.resources == null || rspData.resources.length == 0) {
                                        QLog.d(TAG, "tts BroadcastReceiver ver request tts resources is null");
                                        return;
                                    }
                                    // Focus is held for the whole clip and given up only in the
                                    // completion callback.
                                    MusicPlayer.getInstance().playMediaInfo(rspData.resources[0].resources[0], new MusicPlayer.OnPlayListener() {
                                        @Override
                                        public void onCompletion(int state) {
                                            mAudioManager.abandonAudioFocus(self);
                                            QLog.d(TAG,"tts audiofocus release " + self.toString());
                                        }
                                    });
                                }else if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK){
                                    MusicPlayer.getInstance().stop();
                                    mAudioManager.abandonAudioFocus(self);
                                    QLog.d(TAG,"tts audiofocus 被强制 release " + self.toString());
                                }
                            }
                        };
                        int ret = mAudioManager.requestAudioFocus(listener,
                                AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
                        QLog.d(TAG,"tts audiofocus request audiofocus ret: " + ret);
                        // A granted request does not trigger the listener by itself, so the gain
                        // case is called directly to start playback.
                        if(ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
                            listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
                            QLog.d(TAG,"tts audiofocus request AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK " + listener.toString());
                        }
                        return true;
                    }
                });
            }
            else if("bt_status_change_action".equals(action)) {
                // Only a false status pauses; a true status does not resume playback.
                boolean state = intent.getExtras().getBoolean("bt_status");
                IXWeiPlayerMgr xWeiPlayerMgr = XWeiControl.getInstance().getXWeiPlayerMgr();
                if (xWeiPlayerMgr == null) return;
                // The lookup fails quietly when there is no manager or no player for the stored
                // session.
                IXWeiPlayer xWeiPlayer = xWeiPlayerMgr.getXWeiPlayer(sessionId);
                if (xWeiPlayer == null) return;
                if(!state) {
                    xWeiPlayer.pause(sessionId);
                }
            }
            else if("com.tencent.xiaowei.account.out".equals(action)){
                IXWeiPlayerMgr xWeiPlayerMgr = XWeiControl.getInstance().getXWeiPlayerMgr();
                if (xWeiPlayerMgr == null) return;
                IXWeiPlayer xWeiPlayer = xWeiPlayerMgr.getXWeiPlayer(sessionId);
                if (xWeiPlayer == null) return;
                xWeiPlayer.pause(sessionId);
            }else if("action_def_msg_stop_player".equalsIgnoreCase(action)) {
                QLog.e(TAG, "receive stop player sessionId: " + sessionId);
                IXWeiPlayerMgr xWeiPlayerMgr = XWeiControl.getInstance().getXWeiPlayerMgr();
                if (xWeiPlayerMgr == null) return;
                IXWeiPlayer xWeiPlayer = xWeiPlayerMgr.getXWeiPlayer(sessionId);
                if (xWeiPlayer == null) return;
                xWeiPlayer.stop(sessionId);
            }
        }
    }

    public VirSpeakerPlayerMgrAdapter() {
        PowerManager pMg = (PowerManager)CommonApplication.application.getSystemService(Context.POWER_SERVICE);
        // A partial lock keeps the CPU running while the screen may be off.
        wakeLock = pMg.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getSimpleName());
        // Without reference counting, the many acquire calls from repeated callbacks are undone by
        // a single release.
        wakeLock.setReferenceCounted(false);

        outBroadcastReceiver = new OutBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("app_foreground_change");
        filter.addAction("XW_TTS");
        filter.addAction("bt_status_change_action");
        filter.addAction("com.tencent.xiaowei.account.out");
        filter.addAction("action_def_msg_stop_player");
        // From API 33 the receiver is registered as not exported. Older versions instead require
        // senders to hold the app's internal broadcast permission.
        if (Build.VERSION.SDK_INT >= 33) {
            CommonApplication.application.registerReceiver(outBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            CommonApplication.application.registerReceiver(outBroadcastReceiver, filter, CommonApplication.INNER_BROADCAST_PERMISSION, null);
        }
    }

    @Override
    public void onPlaylistAddAlbum(int sessionId, XWeiMediaInfo mediaInfo) {
        // Adding an album counts as playing, so in the background this alone takes the wake lock.
        this.sessionId = sessionId;
        isVirMusicPlay = true;
        acquireOrReleaseLock();
        QLog.d(TAG, "onPlaylistAddAlbum isVirMusicPlay: " + isVirMusicPlay);
    }

    @Override
    public void onPlaylistAddItem(int sessionId, int index, boolean start, XWeiMediaInfo[] mediaInfo) {
        this.sessionId = sessionId;
        isVirMusicPlay = true;
        acquireOrReleaseLock();
        QLog.d(TAG, "onPlaylistAddItem isVirMusicPlay: " + isVirMusicPlay);
    }

    @Override
    public void onPlaylistUpdateItem(int sessionId, XWeiMediaInfo[] mediaInfo) {
        this.sessionId = sessionId;
        isVirMusicPlay = true;
        acquireOrReleaseLock();
        QLog.d(TAG, "onPlaylistUpdateItem isVirMusicPlay: " + isVirMusicPlay);
    }

    @Override
    public void onPlayListRemoveItem(int sessionId, XWeiMediaInfo[] mediaInfo) {
        // Removing a playlist item still marks music as playing.
        this.sessionId = sessionId;
        isVirMusicPlay = true;
        acquireOrReleaseLock();
        QLog.d(TAG, "onPlayListRemoveItem isVirMusicPlay: " + isVirMusicPlay);
    }

    @Override
    public void onPlay(int sessionId, XWeiMediaInfo mediaInfo, boolean isResume) {
        this.sessionId = sessionId;
        isVirMusicPlay = true;
        acquireOrReleaseLock();
        QLog.d(TAG, "onPlay isVirMusicPlay: " + isVirMusicPlay);
    }

    @Override
    public void onPause(int sessionId) {
        this.sessionId = sessionId;
        isVirMusicPlay = false;
        acquireOrReleaseLock();
        QLog.d(TAG, "onPause isVirMusicPlay: " + isVirMusicPlay);
    }

    @Override
    public void onResume(int sessionId) {
        this.sessionId = sessionId;
        isVirMusicPlay = true;
        acquireOrReleaseLock();
        QLog.d(TAG, "onResume isVirMusicPlay: " + isVirMusicPlay);
    }

    @Override
    public void onSetPlayMode(int sessionId, int mode) {
        // A play-mode change only records the session and leaves the lock as it is.
        this.sessionId = sessionId;
    }

    @Override
    public void onFinish(int sessionId) {
        this.sessionId = sessionId;
        // Finish is handled like pause: with music no longer playing, the next check releases the
        // lock.
        isVirMusicPlay = false;
        acquireOrReleaseLock();
        QLog.i(TAG, "onFinish isVirMusicPlay: " + isVirMusicPlay);
    }

    // Keeps the CPU awake only while music plays with the app in the background.
    private void acquireOrReleaseLock() {
        QLog.e(TAG, "acquireOrReleaseLock isAppForground: " + isAppForeground + " ; isVirMusicPlay: " + isVirMusicPlay);
        // Example: background (false) and playing (true) acquires the lock; foreground and
        // playing, or background and paused, both take the release branch.
        if (!isAppForeground && isVirMusicPlay) {
            try {
                wakeLock.acquire();
            } catch (Exception e) {
                QLog.e(TAG, "acquireOrReleaseLock can not acquire lock");
            }

        } else {
            try {
                // The check skips releasing when nothing is held, for example on a pause while the
                // app is in the foreground.
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            } catch (Exception e) {
                QLog.e(TAG, "acquireOrReleaseLock can not release lock");
            }

        }
    }

    /**
     * The remaining callbacks are deliberately empty and change neither the session id nor the
     * lock.
     */
    @Override
    public void onAutoWakeup(int sessionId, String statement, int angle, int channelIndex, long extra) {

    }

    @Override
    public void onTips(int type) {

    }

    @Override
    public void onFavoriteEvent(String seqId, String ext) {

    }

    @Override
    public void onGetMoreList(int totalNum, int needSize, String ext) {

    }

}
