/*
 * Runs the virtual speaker as an Android service whose binder lets a client start the SDK login,
 * report wake-ups, plug earphones in or out, run earphone OTA and relay music authorisation
 * results to registered remote callbacks. startXWSDK stores the normalised serial in mSn and then
 * calls startXWSDKInVirSpeaker, which installs the SDK listeners. Those listeners set
 * mIsVirLogined when the login result is 0, set bBinded from binder-list changes and broadcast
 * online or offline status. On the first online event they also plug in the control module.
 * bBinded and mSn are static so that the static onWakeup can read them: a bound device starts an
 * audio request, while an unbound one broadcasts a bind-status message carrying the serial.
 * onCreate builds the binder and the callback list, and onDestroy drops the list, clears the login
 * flags and, if asked to, kills the process.
 */
package com.tencent.xiaowei.virtualspeaker;

import android.app.Service;
import android.content.Intent;
import android.lib_api.EventLog;
import android.lib_api.event.EventManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.tencent.device.QLog;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.earphone.utils.HandlerUtils;
import com.tencent.iot.earphone.utils.SppConnectUtil;
import com.tencent.iot.log.XWLog;
import com.tencent.xiaowei.info.XWAccountInfo;
import com.tencent.xiaowei.info.XWBinderInfo;
import com.tencent.xiaowei.ota.EarphoneOTAManager;
import com.tencent.xiaowei.qqmusicapi.QQMusicClient;
import com.tencent.xiaowei.sdk.XWSDK;
import com.tencent.xiaowei.util.VirSpakerDef;

import java.util.ArrayList;

import unnamed.NetworkDetector;
import unnamed.PreferenceHelper;
import unnamed.VirSpeaker;
import unnamed.VirSpeakerCallback;
import unnamed.ForegroundBroadcaster;
import unnamed.Logger;
import unnamed.XWSdkManager;

public class VirSpeakerService extends Service {
    private static final String TAG = "VirSpeakerService";
    /**
     * Set only by needKillProcess and read only in onDestroy.
     */
    private boolean mNeedKillProcess = false;
    /**
     * Created in onCreate and set to null in onDestroy; the same list is handed to the earphone
     * plug-in helper and walked when an auth result arrives.
     */
    private RemoteCallbackList<VirSpeakerCallback> mListenerList = null;
    /**
     * Becomes true only when onLoginComplete reports 0, and is reset only in onDestroy; it gates
     * repeat logins, reconnects and silent binding.
     */
    private boolean mIsVirLogined = false;
    private VirSpeakerBinder mServiceBinder = null;
    /**
     * Written from the SDK binder-list callback and read by the static onWakeup and by silent
     * binding, hence static and volatile.
     */
    public static volatile boolean bBinded;
    /**
     * Keeps the control module's plugIn to a single run per service instance; onDestroy clears it.
     */
    private boolean isControllerInited = false;
    private VirSpeakerAudRspListener mAudioRspListener;
    private EarphoneOTAManager.OtaResultListener otaResultListener;

    /**
     * Empty until startXWSDK normalises the account into it; it is sent with every bind-status
     * broadcast.
     */
    private static volatile String mSn = "";

    /**
     * Builds the account info, routes SDK logging to QLog, and attaches the audio and status
     * listeners; all of these are set before init2 is called at the end.
     */
    private void startXWSDKInVirSpeaker(int type, String appid, String account, String token) {
        QLog.e(TAG, 2,  "startXWSDK");
        // 每个监听对象都会注册停止广播，重试登录时沿用已有的一个
        if (mAudioRspListener == null) {
            mAudioRspListener = new VirSpeakerAudRspListener();
        }
        XWAccountInfo accountInfo = new XWAccountInfo();
        accountInfo.type = type;
        accountInfo.appid = appid;
        accountInfo.account = account;
        accountInfo.token = token;
        // Every log level, v through e, is forwarded to QLog.e.
        XWLog.debug = true;
        XWLog.logListener = new Logger() {
            @Override
            public void v(String s, String s1) { QLog.e(s, s1); }

            @Override
            public void d(String s, String s1) { QLog.e(s, s1); }

            @Override
            public void i(String s, String s1) { QLog.e(s, s1); }

            @Override
            public void w(String s, String s1) { QLog.e(s, s1); }

            @Override
            public void e(String s, String s1) { QLog.e(s, s1); }
        };

        // The same listener object serves both the SDK audio requests and the foreground
        // broadcaster.
        XWSDK.getInstance().setAudioRequestListener(mAudioRspListener);
        ForegroundBroadcaster.getInstance().setListener(mAudioRspListener);
        // 设置SDK状态监听器
        XWSdkManager.getInstance().setSdkStatusListener(new VirSpeakerSdkEvtListenAdapter() {
            //sdk登录成功回调
            @Override
            public void onOnlineSuccess(long din,String sn,String licence) {
                QLog.i(TAG, 2, "onOnlineSuccess");
                Bundle localBundle = new Bundle();
                localBundle.putBoolean("act_vir_spk_online", true);
                localBundle.putString("vir_sn",sn);
                localBundle.putString("vir_licence",licence);
                localBundle.putLong("vir_din",din);
                VirSpakerDef.VirSpeakerSendBroadcast("vir_spk_online_stat", localBundle);

                // Later online events, such as after a reconnect, skip plugIn, so its listeners
                // and player are not created twice.
                if (!isControllerInited) {
                    isControllerInited = true;
                    VirSpeapkerCtrlPlugIn.getInstance().plugIn();
                }
            }

            @Override
            public void onOfflineSuccess() {
                QLog.e(TAG, 2, "onOfflineSuccess ");
                Bundle localBundle = new Bundle();
                localBundle.putBoolean("act_vir_spk_online", false);
                VirSpakerDef.VirSpeakerSendBroadcast("vir_spk_online_stat", localBundle);
                //被踢下线，则重连
                if (mIsVirLogined && NetworkDetector.isNetworkAvailable()) {
                    XWSdkManager.getInstance().reconnectDevice();
                }
            }

            /**
             * 绑定设备信息变更
             * @param infoList 设备绑定信息列表
             */
            @Override
            public void onBinderListChange(int i, ArrayList<XWBinderInfo> infoList) {
                QLog.e(TAG, 2, "onBinderListChange, i: " + i + ", size: " + (infoList == null ? 0 : infoList.size()));
                // Only list type 0 changes the bound flag, and an empty or missing list there
                // means unbound.
                if(i == 0) {
                    bBinded = infoList != null && !infoList.isEmpty();
                }
            }

            // 登录结果回调
            @Override
            public void onLoginComplete(int i) {
                QLog.e(TAG, "error: " + i);
                // A nonzero result leaves the flag false, so a later startXWSDK call is not
                // ignored and runs the whole setup again.
                if (i == 0) {
                    mIsVirLogined = true;
                }
            }
        });

        XWSdkManager.getInstance().init2(CommonApplication.getAppContext(), accountInfo);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent paramIntent) {
        QLog.e(TAG, 2, "onBind");
        return mServiceBinder;
    }

    /**
     * Static so both the binder and other callers can trigger it without the service instance.
     */
    public static void onWakeup(boolean byBtn) {
        QLog.d(TAG, 2, "onWakeupByBtn, bBinded: " + bBinded);
        if (bBinded) {
            VirSpeakerAudReqHelper.processAudReq(byBtn);
        } else {
            Bundle localBundle = new Bundle();
            localBundle.putBoolean("act_vir_spk_binded", false);
            localBundle.putString("act_vir_spk_sn", mSn);
            VirSpakerDef.VirSpeakerSendBroadcast("vir_spk_bind_stat", localBundle);
        }
    }

    private void initEvent(){
        PreferenceHelper.getInstance().init(this);
    }

    @Override
    public void onCreate() {
        QLog.d(TAG, 2, "onCreate");
        super.onCreate();
        // Both must exist before onBind hands out the binder, because registerListener and the
        // plug-in calls use the list directly.
        mServiceBinder = new VirSpeakerBinder();
        mListenerList = new RemoteCallbackList<>();
        initEvent();
        EventManager.getInstance().setEventLog(new EventLog() {
            @Override
            public void e(String s, String s1) {
                QLog.e(s, s1);
            }
        });
        // Announces the service start on the main handler 1000 ms after creation.
        HandlerUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sendBroadcast(new Intent("virtual_service_start"));
            }
        }, 1000);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        QLog.d(TAG, 2, "onStartCommand");
        slientBindWhenConnEarPhone(intent);
        // If the system kills the service, it is not recreated just to redeliver a null intent.
        return START_NOT_STICKY;
    }

    /**
     * Acts only on the silent-bind action, while unbound and logged in, and only when bt_status is
     * true. It then sends the same unbound status as onWakeup; a null intent or any other action
     * does nothing.
     */
    private void slientBindWhenConnEarPhone(Intent intent) {
        if (intent != null && "act_vir_spk_silent_bind".equals(intent.getAction()) && (!bBinded) && mIsVirLogined) {
            boolean isConnect = intent.getBooleanExtra("bt_status", false);
            if (isConnect) {
                Bundle localBundle = new Bundle();
                localBundle.putBoolean("act_vir_spk_binded", false);
                localBundle.putString("act_vir_spk_sn", mSn);
                VirSpakerDef.VirSpeakerSendBroadcast("vir_spk_bind_stat", localBundle);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mNeedKillProcess) {
            QLog.e(TAG, 2, "onDestroy , we need kill process");
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        // Only instance state is reset here; the static bBinded and mSn keep their values for a
        // later service instance in the same process.
        mListenerList = null;
        isControllerInited = false;
        mIsVirLogined = false;
    }
    class VirSpeakerBinder extends VirSpeaker.Stub {
        private VirSpeakerBinder() {}

        @Override
        public boolean isTestQQMusicMode() {
            // An absent key counts as on.
            boolean isOn = PreferenceHelper.getInstance()
                    .getBooleanWithDefault("key_is_test_qqmusic", true);
            QLog.d(TAG, "isTestQQMusicMode : isOn = " + isOn);
            return isOn;
        }

        @Override
        public void setTestQQMusicMode(boolean isOn) {
            PreferenceHelper.getInstance().putBoolean2("key_is_test_qqmusic", isOn);
        }

        @Override
        public void onWakeupByBtn(boolean byBtn) {
            VirSpeakerService.onWakeup(byBtn);
        }

        @Override
        public void startXWSDK(int type, String appid, String account, String token) {
            // The serial is updated even when the login below is ignored because a session is
            // already active.
            mSn = XWSdkManager.getInstance().normalizeSerial(account);
            QLog.i(TAG, 2, "onReceive startXWSDK sn: " + mSn);
            if (!mIsVirLogined) {
                startXWSDKInVirSpeaker(type, appid, account, token);
            } else {
                QLog.i(TAG, "onReceive iotLogin cmd,but mIsVirLogined is true, Ignore!!!");
            }
        }


        @Override
        public void needKillProcess() {
            QLog.e(TAG, 2, "onReceive needKillProcess!!!");
            // The flag is set before stopSelf so that onDestroy sees it and kills the process.
            mNeedKillProcess = true;
            stopSelf();
        }

        @Override
        public void registerListener(VirSpeakerCallback cb) {
            mListenerList.register(cb);
            // The count is read without starting a broadcast.
            int size = mListenerList.getRegisteredCallbackCount();
            QLog.i(TAG, "registerListener, current size:"+size);

        }

        @Override
        public void unRegisterListener(VirSpeakerCallback cb) {
            // The count is taken before unregistering, so the logged size still includes the
            // callback being removed if it was registered.
            int size = mListenerList.getRegisteredCallbackCount();
            mListenerList.unregister(cb);
            QLog.i(TAG, "unregisterListener, current size:"+size);
        }

        @Override
        public  void deviceReconnect() {
            QLog.d(TAG, 2, "deviceReconnect");
            if (mIsVirLogined) {
                XWSdkManager.getInstance().reconnectDevice();
            } else {
                QLog.w(TAG, "deviceReconnect but is not login!!! ignore it!!");
            }
        }

        @Override
        public void endAudReqLocalVad() {
            VirSpeakerAudReqHelper.endAudReqLocalVad();
        }

        @Override
        public void cancelAudReq() {
            VirSpeakerAudReqHelper.cancelAudReq();
        }

        @Override
        public void earphonePlugIn() {
            VirSpeakerEarphonePlugIn.plugIn(mListenerList);
        }

        @Override
        public void deleteSppEarphonePluginIn(boolean isUpgraded) {
            SppConnectUtil.deleteSppConnFile(CommonApplication.application);
            if (!isUpgraded) {
                VirSpeakerEarphonePlugIn.plugIn(mListenerList);
            }
        }

        @Override
        public void earphonePlugOff(boolean isReplace) {
            // A replacement only plugs off; otherwise the SPP connection file is deleted and the
            // earphone is plugged in again with the same listener list.
            VirSpeakerEarphonePlugIn.plugOff(isReplace);
            if (!isReplace) {
                SppConnectUtil.deleteSppConnFile(CommonApplication.application);
                VirSpeakerEarphonePlugIn.plugIn(mListenerList);
            }
        }

        @Override
        public void startEarphoneOTA(final String filePath, int earphoneType) {
            // Each call replaces the stored listener. Every event posts an EventManager message
            // whose what field is 1002 to 1006, depending on the event, with the code or progress
            // in arg1, and also sends a matching UI broadcast.
            otaResultListener = new EarphoneOTAManager.OtaResultListener() {
                @Override
                public void onEarphoneBatteryLow() {
                    XWLog.d(TAG, "onEarphoneBatteryLow");
                    Message msg = EventManager.getInstance().obtainMsg();
                    msg.what = 1002;
                    EventManager.getInstance().sendEventMsg(msg);
                    Intent intent = new Intent("UI_EVENT_EARPHONE_BATTERY_LOW");
                    CommonApplication.application.sendBroadcast(intent);
                }

                @Override
                public void onEarphoneOtaFail(int errorCode) {
                    XWLog.d(TAG, "onEarphoneOtaFail resultCode: " + errorCode);
                    Message msg = EventManager.getInstance().obtainMsg();
                    msg.what = 1003;
                    msg.arg1 = errorCode;
                    EventManager.getInstance().sendEventMsg(msg);
                    Intent intent = new Intent("UI_EVENT_EARPHONE_OTA_FAIL");
                    CommonApplication.application.sendBroadcast(intent);
                }

                @Override
                public void onEarphoneOtaSuccess() {
                    XWLog.d(TAG, "onEarphoneOtaSuccess");
                    Message msg = EventManager.getInstance().obtainMsg();
                    msg.what = 1004;
                    EventManager.getInstance().sendEventMsg(msg);
                    Intent intent = new Intent("UI_EVENT_EARPHONE_OTA_SUCCESS");
                    CommonApplication.application.sendBroadcast(intent);
                }

                @Override
                public void onEarphoneProgress(int progress) {
                    XWLog.d(TAG, "onEarphoneProgress progress: " + progress);
                    Message msg = EventManager.getInstance().obtainMsg();
                    msg.what = 1005;
                    msg.arg1 = progress;
                    EventManager.getInstance().sendEventMsg(msg);
                    Intent intent = new Intent("UI_EVENT_EARPHONE_OTA_PROGRESS");
                    intent.putExtra("progress", progress);
                    CommonApplication.application.sendBroadcast(intent);
                }

                @Override
                public void onEarphoneCancel(int result) {
                    XWLog.d(TAG, "onEarphoneCancel resultCode: " + result);
                    Message msg = EventManager.getInstance().obtainMsg();
                    msg.what = 1006;
                    msg.arg1 = result;
                    EventManager.getInstance().sendEventMsg(msg);
                    Intent intent = new Intent("UI_EVENT_EARPHONE_OTA_CANCEL");
                    CommonApplication.application.sendBroadcast(intent);
                }
            };
            VirSpeakerEarphoneOtaUtil.startEarphoneOTA(filePath, earphoneType, otaResultListener);
        }

        @Override
        public void cancelOTA() {
            VirSpeakerEarphoneOtaUtil.cancelOTA();
            // Dropping the listener after cancelling lets a later startEarphoneOTA install a fresh
            // one.
            otaResultListener = null;
        }

        @Override
        public void setEarphoneKeyFunction(int keyFunction) {
            VirSpeakerEarphonePlugIn.setEarphoneKeyFunction(keyFunction);
        }

        @Override
        public String getEarphoneName() {
            return VirSpeakerEarphonePlugIn.getEarphoneName();
        }


        // 授权请求回调
        @Override
        public void requestAuth() {
            QQMusicClient.getInstance().requestAuth(new QQMusicClient.requestAuthCallback() {
                @Override
                public void callback(String phone, String vip, long serTime) {
                    // beginBroadcast and finishBroadcast must stay paired. A RemoteException from
                    // one client is printed and the loop goes on to the rest, so one dead client
                    // does not stop delivery to the others.
                    int size = mListenerList.beginBroadcast();
                    for (int i = 0; i < size; i++) {
                        VirSpeakerCallback value = mListenerList.getBroadcastItem(i);
                        if (value != null) {
                            try {
                                value.requestAuthCallback(phone, vip, serTime);

                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    mListenerList.finishBroadcast();
                }
            });
        }
    }
}
