package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.tencent.device.QLog;
import com.tencent.device.appsdk.DeviceInfo;
import com.tencent.device.appsdk.TDAIAudio;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.device.info.TXAIAudioPlayInfo;
import com.tencent.device.info.TXAINewAudioPlayState;
import com.tencent.iot.base.CommonApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hub for device events on the main thread: device list changes (DeviceChangeListener), a switch of
 * the current playing device (DeviceEventListener.onCurrentDeviceChanged) and the SDK's play-state
 * pushes (DeviceEventListener play callbacks). PlayStateSyncListeners are synced once when added
 * and again after each device switch, through CommonPresenter.fetchHistoryPlayList.
 */
public class DeviceEventManager {
    private static final String TAG = "DeviceEventManager";
    private static DeviceEventManager instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Object> listeners = new CopyOnWriteArrayList<>();

    private final TDAppsdk.IDeviceListListener deviceListListener = new TDAppsdk.IDeviceListListener() {
        @Override
        public void onServerChange(DeviceInfo[] serverList) {
            notifyDeviceChange(serverList != null && serverList.length > 0);
        }

        @Override
        public void onNfcChange(DeviceInfo[] nfcList) {
        }
    };

    private final TDAIAudio.IPlayStateChangeListener playStateListener = new TDAIAudio.IPlayStateChangeListener() {
        @Override
        public void onChange(final long din, final TXAINewAudioPlayState state, final String playId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPlayState(din, state, playId);
                }
            });
        }
    };

    private DeviceEventManager() {
        TDAppsdk.registerDeviceListChange(deviceListListener);
        TDAIAudio.registerPlayStateChangeListener(playStateListener);
    }

    public static synchronized DeviceEventManager getInstance() {
        if (instance == null) {
            instance = new DeviceEventManager();
        }
        return instance;
    }

    public static synchronized void resetInstance() {
        if (instance != null) {
            TDAppsdk.unRegisterDeviceListChange(instance.deviceListListener);
            TDAIAudio.unRegisterPlayStateChangeListener(instance.playStateListener);
            instance.listeners.clear();
            instance = null;
        }
    }

    /**
     * Takes a DeviceEventListener, DeviceChangeListener or PlayStateSyncListener; the last is synced
     * at once.
     */
    public void addListener(Object listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (listener instanceof PlayStateSyncListener) {
            sync((PlayStateSyncListener) listener);
        }
    }

    public void addSyncListener(PlayStateSyncListener listener) {
        addListener(listener);
    }

    public void removeListener(Object listener) {
        listeners.remove(listener);
    }

    private void sync(final PlayStateSyncListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CommonPresenter.getInstance().fetchHistoryPlayList(listener);
            }
        });
    }

    private void notifyDeviceChange(final boolean hasSoundBox) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Object l : listeners) {
                    if (l instanceof DeviceChangeListener) {
                        ((DeviceChangeListener) l).onDeviceChange(hasSoundBox);
                    }
                }
            }
        });
    }

    /** Called when the current playing din changed. */
    public void notifyCurrentDeviceChanged() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                QLog.i(TAG, "current device: " + CommonApplication.curPlayDin);
                for (Object l : listeners) {
                    if (l instanceof DeviceEventListener) {
                        ((DeviceEventListener) l).onCurrentDeviceChanged();
                    }
                    if (l instanceof PlayStateSyncListener) {
                        CommonPresenter.getInstance().fetchHistoryPlayList((PlayStateSyncListener) l);
                    }
                }
            }
        });
    }

    /**
     * Keeps one CountdownTimer per din in CommonApplication.pendingDeviceMap, counting the play
     * position (seconds) while the device plays; MusicPlayerModel.getCurrentVolume reads it.
     */
    private void updatePlayTimer(long din, TXAIAudioPlayInfo info, TXAINewAudioPlayState state) {
        CountdownTimer timer = CommonApplication.pendingDeviceMap.get(din);
        if (timer == null) {
            timer = new CountdownTimer(new CountdownTimer.TimeoutListener() {
                @Override
                public void onTimeout(long timedOutDin) {
                    QLog.w(TAG, "play position passed the end, din: " + timedOutDin);
                }
            }, din);
            CommonApplication.pendingDeviceMap.put(din, timer);
        }
        timer.setLimitSeconds(info != null ? info.duration : 0);
        timer.setCounting(isActive(state), (int) state.playOffset);
    }

    /**
     * A push names only its song: the device's current list from that song on starts with the
     * song's entry. The state is handled again with it unless a newer push came meanwhile.
     */
    private void fetchPlayInfo(final long din, final TXAINewAudioPlayState state, final String playId) {
        TDAIAudio.getPlayList(din, 1, playId, state, false, new TDAIAudio.IGetPlayListCallback() {
            @Override
            public void onResult(int code, String msg, TXAIAudioPlayInfo[] infos, boolean more) {
                if (code == 0 && infos != null && infos.length > 0 && playId.equals(infos[0].playId)
                        && CommonApplication.audioPlayStateMap.get(din) == state) {
                    CommonApplication.audioPlayInfoMap.put(din, infos[0]);
                    playStateListener.onChange(din, state, playId);
                }
            }
        });
    }

    private static boolean isActive(TXAINewAudioPlayState state) {
        return state != null && (state.playState == 0 || state.playState == 1 || state.playState == 2 || state.playState == 6);
    }

    private void onPlayState(long din, TXAINewAudioPlayState state, String playId) {
        if (state == null) {
            return;
        }
        TXAINewAudioPlayState old = CommonApplication.audioPlayStateMap.put(din, state);
        TXAIAudioPlayInfo info = CommonApplication.audioPlayInfoMap.get(din);
        ArrayList<TXAIAudioPlayInfo> list = CommonApplication.audioPlayInfoListMap.get(din);
        if (playId != null && list != null && (info == null || !playId.equals(info.playId))) {
            for (TXAIAudioPlayInfo item : list) {
                if (playId.equals(item.playId)) {
                    info = item;
                    CommonApplication.audioPlayInfoMap.put(din, item);
                    break;
                }
            }
        }
        if (playId != null && !"tmp".equals(playId) && (info == null || !playId.equals(info.playId))) {
            fetchPlayInfo(din, state, playId);
        }
        updatePlayTimer(din, info, state);
        if (din != CommonApplication.curPlayDin) {
            return;
        }
        boolean changed = old == null || old.playState != state.playState
                || (playId != null && !playId.equals(old.playID));
        for (Object l : listeners) {
            if (l instanceof DeviceEventListener) {
                DeviceEventListener el = (DeviceEventListener) l;
                if (isActive(state)) {
                    el.onPlayStateChanged(info, state, changed);
                } else if (isActive(old)) {
                    el.onPlayerStopped();
                }
                el.onPlayStateUpdated(info, state);
            }
        }
    }
}
