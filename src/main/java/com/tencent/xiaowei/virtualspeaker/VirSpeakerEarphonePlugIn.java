/*
 * Connects the earphone through EarPhoneCtrEngine and turns the engine's connection and wake-up
 * callbacks into status updates for registered remote callbacks, plus broadcasts and a service
 * start. plugIn starts the connection and installs a UI listener. Each status change is posted to
 * the main handler and delivered to every callback in the RemoteCallbackList. The remaining static
 * methods are thin wrappers over the engine that log exceptions instead of throwing them.
 */
package com.tencent.xiaowei.virtualspeaker;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.tencent.device.QLog;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.earphone.EarPhoneCtrEngine;
import com.tencent.iot.earphone.utils.HandlerUtils;
import com.tencent.iot.log.XWLog;
import com.tencent.xiaowei.util.VirSpakerDef;
import com.tencent.xiaoweitest.EarPhoneInfoInBle;

import unnamed.VirSpeakerCallback;

public class VirSpeakerEarphonePlugIn {
    private static final String TAG = "VirSpeakerEarphonePlugIn";

    /**
     * mListenerList may be null. In that case status updates are dropped, but the broadcasts,
     * service start and wake-up forwarding still happen.
     */
    public static void plugIn(final RemoteCallbackList<VirSpeakerCallback> mListenerList) {
        QLog.e(TAG, "plugIn, startConnect");
        // 连接耳机蓝牙
        EarPhoneCtrEngine.getInstance(CommonApplication.application).startConnect(10, 10000L);
        // 耳机功能回调
        final EarPhoneCtrEngine.EarPhoneUIListener earPhoneUIListener = new EarPhoneCtrEngine.EarPhoneUIListener() {
            @Override
            public void onShowConnectDialog(String dialogTitle, String dialogMsg) {
            }

            @Override
            public void onConnecting() {
                XWLog.d(TAG, "onConnecting");
                int connecting = VirSpakerDef.EARSTAT_CONNING;
                onEarStatUpdateNotifyToMainProc(mListenerList, connecting, 0, null);
            }

            @Override
            public void onBtConnected(boolean connnected) {
                XWLog.d(TAG, "onBtConnected connnected: " + connnected);
                // Only a disconnect is acted on. It sends status NONE with pid 0, broadcasts
                // bt_status_change_action with false, and posts a RequestTimeoutRunnable to the
                // main thread.
                if (!connnected) {
                    int None = VirSpakerDef.EARSTAT_NONE;
                    onEarStatUpdateNotifyToMainProc(mListenerList, None, 0, null);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("bt_status", connnected);
                    VirSpakerDef.VirSpeakerSendBroadcast("bt_status_change_action", bundle);

                    HandlerUtils.getMainHandler().post(new VirSpeakerAudReqHelper.RequestTimeoutRunnable());
                }
            }

            @Override
            public void onBleConnected(boolean connected) {
                XWLog.d(TAG, "onBleConnected connnected: " + connected);
                // The status starts as CONNED or DISCONNED, but becomes NONE with pid 0 whenever
                // the engine has no earphone info.
                int connState = connected ? VirSpakerDef.EARSTAT_CONNED : VirSpakerDef.EARSTAT_DISCONNED;
                EarPhoneCtrEngine.EarPhoneInfoInBle oInfo = EarPhoneCtrEngine.getInstance(CommonApplication.getAppContext()).getEarPhoneInfo();
                com.tencent.xiaoweitest.EarPhoneInfoInBle binderInfo = new com.tencent.xiaoweitest.EarPhoneInfoInBle(oInfo);
                int pid = 0;
                if (oInfo == null) {
                    connState = VirSpakerDef.EARSTAT_NONE;
                } else {
                    pid = oInfo.pidInBle;
                }

                // On a BLE connection, the service is started with action act_vir_spk_silent_bind
                // and bt_status true before the status update is posted.
                if (connected) {
                    Intent intent = new Intent(CommonApplication.getAppContext(), VirSpeakerService.class);
                    intent.putExtra("bt_status", connected);
                    intent.setAction("act_vir_spk_silent_bind");
                    CommonApplication.getAppContext().startService(intent);
                }
                onEarStatUpdateNotifyToMainProc(mListenerList, connState, pid, binderInfo);
            }

            @Override
            public void onWakeUp(boolean wakeUp) {
                onWakeupByEarphone(wakeUp);
            }
        };
        EarPhoneCtrEngine.getInstance(CommonApplication.application).setEarPhoneUIListener(earPhoneUIListener);
    }

    /**
     * Disconnects the engine; any Throwable is logged by message instead of propagating.
     */
    public static void plugOff(boolean forcePowerOff) {
        try {
            EarPhoneCtrEngine.getInstance(CommonApplication.application).disConnect();
        } catch (Throwable throwable) {
            QLog.w(TAG, throwable.getMessage());
        }
    }

    /**
     * Delivery runs on the main thread. beginBroadcast and finishBroadcast are paired around the
     * loop, and a RemoteException from one callback is printed without stopping delivery to the
     * rest.
     */
    private static void onEarStatUpdateNotifyToMainProc(final RemoteCallbackList<VirSpeakerCallback> mListenerList, final int earStat, final int earPid, final com.tencent.xiaoweitest.EarPhoneInfoInBle binderInfo) {
        if (mListenerList == null) {
            return;
        }
        HandlerUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                int i = mListenerList.beginBroadcast();
                for (int j = 0; j < i; j++) {
                    VirSpeakerCallback callback = mListenerList.getBroadcastItem(j);
                    if (callback != null) {
                        try {
                            callback.onEarphoStatUpdate(earStat, earPid, binderInfo);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                mListenerList.finishBroadcast();
                QLog.i(TAG, 2, "onEarStatUpdateNotMainProc finishBroadcast , earStat: " + earStat + ", earPid: " + earPid);
            }
        });
    }

    public static void onWakeupByEarphone(boolean success) {
        VirSpeakerService.onWakeup(success);
        QLog.d(TAG, "onWakeupByEarNotMainProc");
    }

    /**
     * Passes the key function code to the engine; any exception is only logged.
     */
    public static void setEarphoneKeyFunction(int function) {
        QLog.d(TAG, "setEarphoneKeyFunction cmd: " + function);
        try {
            EarPhoneCtrEngine.getInstance(CommonApplication.application).setKeyFunction(function);
        } catch (Exception e) {
            QLog.w(TAG, e.getMessage());
        }
    }

    /**
     * Returns the engine's earphone name, or an empty string if reading it throws, for example
     * when the engine has no earphone info.
     */
    public static String getEarphoneName() {
        try {
            return EarPhoneCtrEngine.getInstance(CommonApplication.application).getEarPhoneInfo().name;
        } catch (Exception e) {
            QLog.w(TAG, e.getMessage());
        }
        return "";
    }
}
