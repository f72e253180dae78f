/*
 * Wraps a MusicPlayerModel and a broadcast receiver, and passes every player result on to one
 * AudioPlayListener instead of handling it here. init must run first, because it stores the
 * listener, creates the player and registers the receiver. Before init and after release, each
 * player method returns early, and the getters then return null or 0. Several operations share the
 * static MusicPlayerModel.isActive flag, which chooses between a play-mode command and a plain
 * player command and is cleared after a successful play. release unregisters the receiver and
 * drops the player and the listener, so callbacks that arrive later reach no one.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.device.info.TXAIAudioPlayInfo;
import com.tencent.device.info.TXAINewAudioPlayState;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.earphone.utils.HandlerUtils;

import java.util.ArrayList;

/**
 * 所有回调都不自己处理，全部抛给外面处理
 * <p>
 * 使用之前须先进行初始化
 */

public class SmartSoundController {

    private AudioPlayListener listener;
    private MusicPlayerModel player;
    private ShowModeReceiver receiver;
    /**
     * Set while a playAtPosition request is outstanding; further play calls are dropped until its
     * callback resets the flag.
     */
    private boolean playPending = false;

    private Context context;
    
    public SmartSoundController(Context context) {
        this.context = context;
    }

    public void init(AudioPlayListener l) {
        this.listener = l;
        player = new MusicPlayerModel(context);
        receiver = new ShowModeReceiver();
        IntentFilter filter = new IntentFilter();
        // Must match the action checked again in ShowModeReceiver.onReceive.
        filter.addAction("com.tencent.smartsound.ctrcmd.showmode");
        if (context != null) {
            // Own-app broadcasts only; from API 33 the flag is required for custom actions.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                // Before API 33, only senders that hold the app's inner broadcast permission can
                // reach this receiver.
                context.registerReceiver(receiver, filter, CommonApplication.INNER_BROADCAST_PERMISSION, null);
            }
        }
    }

    public void release() {
        // Any exception thrown while unregistering is caught and printed, so the player is still
        // released.
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (player != null) {
            player.release();
        }
        player = null;
        listener = null;
    }

    /**
     * Only calls player.startPlayerService, with no callback to the listener.
     */
    public void pause() {
        if (player == null) return;
        player.startPlayerService();
    }

    /**
     * For example, play(3) with no request pending sets playPending and asks for position 3, and
     * its callback reports (errorCode, 3, info) to the listener. A play(5) made before that
     * callback arrives is dropped.
     */
    public void play(final int position) {
        if (player == null || playPending) return;
        playPending = true;
        player.playAtPosition(position, new PlayInfoCallback() {
            @Override
            public void onPlayInfo(int errorCode, TXAIAudioPlayInfo playInfo) {
                // Cleared before anything else, so a listener that reacts to the result can start
                // another play.
                playPending = false;
                // isActive is cleared only on success, so a failed request keeps the play-mode
                // route for the next call.
                if (MusicPlayerModel.isActive && errorCode == 0) {
                    MusicPlayerModel.isActive = false;
                }
                if (null != listener) {
                    listener.onPlayInfoChanged(errorCode, position, playInfo);
                }
            }
        });
    }

    public void setPlayListCallback() {
        if (player == null) return;
        player.getPlayList(new AudioPlayListCallback() {
            @Override
            public void onPlayList(int errorCode, int count, ArrayList<TXAIAudioPlayInfo> playInfoList) {
                if (null != listener) {
                    listener.onPlayListLoaded(errorCode, count, playInfoList);
                }
            }
        });
    }

    /**
     * Passes volume to player.setVolume and forwards each progress value its PositionCallback
     * reports to listener.onPlayStateChanged.
     */
    public void setPositionCallback(int volume) {
        if (player == null) return;
        player.setVolume(volume, new PositionCallback() {
            @Override
            public void onPosition(int progress) {
                if (null != listener) {
                    listener.onPlayStateChanged(progress);
                }
            }
        });
    }

    /**
     * Reads through player.getVolume and forwards the reported result to listener.onError.
     */
    public void setErrorCallback() {
        if (player == null) return;
        player.getVolume(new VolumeCallback() {
            @Override
            public void onVolumeChanged(int result) {
                if (null != listener) {
                    listener.onError(result);
                }
            }
        });
    }

    public void playWithProgress(int progress) {
        if (player == null) return;
        // The play-mode result goes to listener.onVolumeChanged. In the else branch a plain player
        // command is sent and the listener hears nothing.
        if (MusicPlayerModel.isActive) {
            player.sendPlayModeCommand(progress, new PlayModeCallback() {
                @Override
                public void onPlayMode(int errorCode) {
                    if (null != listener) {
                        listener.onVolumeChanged(errorCode);
                    }
                }
            }, new PlayInfoCallback() {
                @Override
                public void onPlayInfo(int errorCode, TXAIAudioPlayInfo playInfo) {
                    if (errorCode == 0) {
                        MusicPlayerModel.isActive = false;
                        // 延迟
                        HandlerUtils.getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (player != null) {
                                    player.sendDelayedPlayModeCommand();
                                }
                            }
                        }, 1000L);
                    } else {
                        // isActive stays set after a failure, so the next call takes the play-mode
                        // route again.
                        ToastUtils.getInstance().show("点播失败");
                    }
                }
            });
        } else {
            player.sendPlayerCommand(progress);
        }
    }

    public void queryState(boolean isKeep) {
        if (player == null) return;
        // Forwards the error code, the resulting keep flag and the message to
        // listener.onKeepStateChanged.
        player.setKeep(isKeep, new QueryResultCallback() {
            @Override
            public void onQueryResult(int errorCode, boolean isKeep, String errMsg) {
                if (null != listener) {
                    listener.onKeepStateChanged(errorCode, isKeep, errMsg);
                }
            }
        });
    }

    public void setEnabled(boolean isEnableKeep) {
        if (player == null) return;
        // Fire-and-forget; no result reaches the listener.
        player.setKeeped(isEnableKeep);
    }

    public TXAIAudioPlayInfo getCurrentInfo() {
        if (player == null) return null;
        return player.getCurrentPlayInfo();
    }

    public TXAINewAudioPlayState getPlayState() {
        if (player == null) return null;
        return player.getPlayState();
    }

    /**
     * Returns the player's current volume, or 0 when there is no player.
     */
    public int getPlayMode() {
        if (player == null) return 0;
        return player.getCurrentVolume();
    }

    /**
     * Inner class so it can read the controller's current listener when a broadcast arrives.
     */
    class ShowModeReceiver extends BroadcastReceiver {
        private ShowModeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.tencent.smartsound.ctrcmd.showmode".equals(intent.getAction())) {
                // After release the listener is null, so a late show-mode broadcast is ignored.
                if (listener != null) {
                    listener.startScaleDownAnimation();
                }
            }
        }
    }
}
