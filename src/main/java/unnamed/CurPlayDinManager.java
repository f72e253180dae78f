/*
 * Chooses which device din the app treats as the current player and stores that choice for each
 * logged-in user. updateCurPlayDin checks a requested din against the server device list after
 * filtering it to admin devices, and falls back to the saved din or to the first remaining device.
 * removeCurPlayDin picks another server device after one is removed. updateCurPlayDinSp is the
 * only method here that writes: it swaps out a disconnected device, sets
 * CommonApplication.curPlayDin, notifies DeviceEventManager only on a real change, and saves the
 * value under a key built from the user's uin.
 */
package unnamed;

import com.tencent.device.JNICallCenter.TencentIMEngine;
import com.tencent.device.QLog;
import com.tencent.device.datadef.DeviceInfo;
import com.tencent.iot.base.CommonApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 刷新应用当前正在播放的 din
 */
public class CurPlayDinManager {
    private static CurPlayDinManager instance;
    private String TAG = "CurPlayMusicDinUtil";

    private CurPlayDinManager() {
    }

    public static synchronized CurPlayDinManager getInstance() {
        if (instance == null) {
            synchronized (CurPlayDinManager.class) {
                if (instance == null) {
                    instance = new CurPlayDinManager();
                }
            }
        }
        return instance;
    }

    /**
     * 刷新当前播放的 din
     *
     * @param newDin 新的播放 din，为 -1 时优先使用已保存的 din
     */
    public void updateCurPlayDin(long newDin) {
        // The key joins a fixed prefix with the user's uin, so each account keeps its own saved
        // din; 0 means nothing is saved.
        String sounddin_sp = "sounddin" + TencentIMEngine.getSelfUin();
        long spDin = PreferenceHelper.getInstance().getLong(sounddin_sp, 0);
        DeviceInfo[] deviceInfos = TencentIMEngine.getServerDeviceList();
        if (deviceInfos == null || deviceInfos.length <= 0) {
            // This only asks for a refresh: deviceInfos is not read again, so this call goes on
            // with the empty list.
            TencentIMEngine.updateServerDeviceList();
        }
        QLog.d(TAG, "updateCurPlayDin din: " + newDin + " ,spDin: " + spDin + ", getServerDeviceList size: " + (deviceInfos != null ? deviceInfos.length : 0));

        // From here deviceInfos is never null, though it may be empty.
        deviceInfos = filterAdminDevices(deviceInfos);

        // -1 means use the saved din. With nothing saved, the first filtered device (or 0) is
        // stored and the method returns early, skipping the containsDin check.
        if (newDin == -1) {
            if (spDin != 0) {
                newDin = spDin;
            } else {
                if (deviceInfos == null || deviceInfos.length == 0) {
                    QLog.e(TAG, "updateCurPlayDin getServerDeviceList is zero!!!");
                    updateCurPlayDinSp(0);
                } else {
                    updateCurPlayDinSp(deviceInfos[0].din);
                }
                return;
            }
        }

        // newDin 0 changes nothing. Otherwise an unknown din falls back to the first admin device,
        // or to 0 if there is none; e.g. din 42 with filtered devices [7, 9] stores 7.
        if (newDin != 0) {
            if (containsDin(newDin, deviceInfos)) {
                // 更新播放 din
                updateCurPlayDinSp(newDin);
            } else if (deviceInfos != null && deviceInfos.length > 0) {
                updateCurPlayDinSp(deviceInfos[0].din);
            } else {
                updateCurPlayDinSp(0);
            }
        }
    }

    /**
     * Keeps only devices with isAdmin == 1. A device of product 2100000206 is kept only when its
     * din equals CommonApplication.virSpeakerDin. Order is preserved, so index 0 is the first server
     * device that passed. Returns an empty array, never null.
     */
    private DeviceInfo[] filterAdminDevices(DeviceInfo[] deviceInfos) {
        List<DeviceInfo> valids = new ArrayList<>();
        if (deviceInfos != null && deviceInfos.length > 0) {
            for (DeviceInfo deviceInfo : deviceInfos) {
                // 只保留管理员设备，该产品的设备仅在 din 匹配时保留
                if (deviceInfo.productId != CommonApplication.earphoneProductId
                        || deviceInfo.din == CommonApplication.virSpeakerDin) {
                    // isAdmin must equal 1 exactly; any other value drops the device.
                    if (deviceInfo.isAdmin == 1) {
                        valids.add(deviceInfo);
                    }
                }
            }
        }

        return valids.toArray(new DeviceInfo[valids.size()]);
    }

    /**
     * 移除设备后刷新当前播放的 din
     *
     * @param removedDin 被删除的 din
     */
    public void removeCurPlayDin(long removedDin) {
        // This list is unfiltered, so the replacement may be a non-admin device, which
        // updateCurPlayDin then replaces with the first admin device.
        DeviceInfo[] deviceInfos = TencentIMEngine.getServerDeviceList();
        // Stays -1 when the list is empty or holds only removedDin.
        long newDin = -1;
        if (deviceInfos != null && deviceInfos.length > 0) {
            for (DeviceInfo deviceInfo : deviceInfos) {
                if (deviceInfo.din != removedDin) {
                    newDin = deviceInfo.din;
                    QLog.w(TAG, "removeCurPlayDin din: " + removedDin + ",will use din: " + newDin);
                    // The first device whose din differs wins, in server list order.
                    updateCurPlayDin(newDin);
                    return;
                }
            }
        }
        // 没有其它设备，传 -1 交由 updateCurPlayDin 处理
        updateCurPlayDin(newDin);
    }

    private boolean containsDin(long newDin, DeviceInfo[] deviceInfos) {
        boolean contains = false;
        if (deviceInfos != null && deviceInfos.length != 0) {
            for (DeviceInfo deviceInfo : deviceInfos) {
                if (deviceInfo.din == newDin) {
                    contains = true;
                    break;
                }
            }
        }
        return contains;
    }

    /**
     * Writes the din to CommonApplication.curPlayDin and to the per-user preference. A disconnected
     * din is first swapped for the first other candidate. If the result equals virSpeakerDin, it
     * becomes 0.
     */
    private void updateCurPlayDinSp(long din) {
        // 判断设备是否连接，若设备已断开，换个其它设备来播放音乐播放
        if (CommonPresenter.getInstance().isEarphoneDisconnected(din)) {
            // Candidates are fetched and filtered again here, so this list can differ from the one
            // the caller saw.
            DeviceInfo[] deviceInfos = filterAdminDevices(TencentIMEngine.getServerDeviceList());
            if (deviceInfos != null && deviceInfos.length > 0) {
                for (DeviceInfo info : deviceInfos) {
                    if (info != null) {
                        QLog.e(TAG, "updateCurPlayDinSp info: " + info.din + " ; " + info.displayName);
                    }
                    // The first candidate with a different din replaces it; if no candidate
                    // differs, din is kept.
                    if (info.din != din) {
                        din = info.din;
                        break;
                    }
                }
            }

            // This reset to 0 sits inside the disconnected branch, so a connected virSpeakerDin is
            // stored as it is.
            if (din == CommonApplication.virSpeakerDin) {
                din = 0;
            }
        }
        QLog.w(TAG, "updateCurPlayDinSp: " + din);
        // changed is computed before the assignment so the event fires only when the value
        // differs, while the preference below is written either way.
        boolean changed = CommonApplication.curPlayDin != din;
        CommonApplication.curPlayDin = din;
        if (changed) {
            DeviceEventManager.getInstance().notifyCurrentDeviceChanged();
        }
        String sounddin_sp = "sounddin" + TencentIMEngine.getSelfUin();
        // Saved under the same per-uin key that updateCurPlayDin reads at its start.
        PreferenceHelper.getInstance().putLong2(sounddin_sp, din);
    }
}
