/*
 * Bridges the main app process to VirSpeakerService through a bound VirSpeaker interface.
 * bindVirSpeakerServeIfNeed registers a broadcast receiver once and binds the service. mConn then
 * stores the binder, registers mVirDeviceCallback and links mDeathRecipient, which clears the
 * binder and rebinds if the remote side dies. Earphone status pushed through the callback is
 * cached in static volatile fields and forwarded on the main thread to mUiView and to the
 * registered listeners. Most public methods forward one call through a local copy of
 * mVirSpeakerBinder and do nothing while it is null; startXWSDKIfNeed instead records a pending
 * flag that onServiceConnected replays.
 */
package com.tencent.xiaowei.virtualspeaker;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.content.IntentFilter;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.device.JNICallCenter.TencentIMEngine;
import com.tencent.device.QLog;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.device.datadef.ProductInfo;
import com.tencent.iot.activities.MainActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.earphone.utils.HandlerUtils;
import com.tencent.iot.log.XWLog;
import com.tencent.iot.utils.LoginUtil;
import com.tencent.xiaowei.util.VirSpakerDef;
import com.tencent.xiaowei.wxapi.WXEntryActivity;
import com.tencent.xiaoweitest.EarPhoneInfoInBle;

import unnamed.CommonPresenter;
import unnamed.CurPlayDinManager;
import unnamed.DeviceEventManager;
import unnamed.EarphoneStatusListener;
import unnamed.NetworkDetector;
import unnamed.PlayStateSyncListener;
import unnamed.TaskRunner;
import unnamed.ToastUtils;
import unnamed.VirSpeaker;
import unnamed.VirSpeakerCallback;
import unnamed.WeakObserverList;

public class VirSpeakerIPCUtil {
    private String TAG = "VirSpeakerIPCUtil";
    /**
     * Set when startXWSDKIfNeed runs before a binder exists, and cleared once the start call is
     * attempted; onServiceConnected checks it to replay the start.
     */
    private boolean hasPendingIotLoginEvent = false;
    /**
     * Listeners added by registerEarphoneViewListener; each one receives every status update as
     * its own task posted to the main thread.
     */
    private WeakObserverList<EarphoneStatusListener> mBTviewListenerMgr = new WeakObserverList<>();
    /**
     * Single listener, replaced by earphonePlugIn and deleteSppEarphonePluginIn and notified
     * separately from mBTviewListenerMgr, so an object held in both places gets two calls per
     * update.
     */
    private EarphoneStatusListener mUiView;
    /**
     * 当前连接耳机的产品 id
     */
    public static volatile int mEarPid = 0;
    /**
     * Resolved in onEarphoStatUpdate from the callback info, then the binder, then cached product
     * info; stays empty until one of them yields a name, and is reset on EARSTAT_NONE or by
     * clearInstance.
     */
    public static volatile String mEarProdName = "";
    /**
     * True only while the last reported status equals VirSpakerDef.EARSTAT_CONNED; written on the
     * callback thread, and volatile so readers on other threads see the new value.
     */
    public static volatile boolean mEarConned = false;
    /**
     * Raw status and info from the last callback; mEarphoneInfo is cleared only on EARSTAT_NONE,
     * so other non-connected states keep the previous info.
     */
    public static volatile int mEarStat;
    public static volatile EarPhoneInfoInBle mEarphoneInfo;
    /**
     * Receives the result of requestAuth, relayed from VirSpeakerCallback.requestAuthCallback.
     */
    public interface requestQQMusicAuthCallback {
        /**
         * 鉴权回调
         */
        public void callback(String openId, String accessTocken, long expires);
    }

    /**
     * 耳机已连接且传入的 pid 为 2100000206 时，返回耳机的 pid，否则原样返回
     */
    public static int updatePidIfEarphoConn(int originPid) {
        // Example: with mEarConned true, mEarPid 7 and originPid equal to
        // CommonApplication.earphoneProductId, the method returns 7; any other originPid, or a
        // disconnected earphone, returns originPid unchanged.
        if (originPid == CommonApplication.earphoneProductId && mEarConned) {
            return mEarPid;
        }
        return originPid;
    }

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile VirSpeakerIPCUtil gInstance;

    private VirSpeakerIPCUtil() {
    }

    public static VirSpeakerIPCUtil getInstance() {
        if (gInstance == null) {
            synchronized (VirSpeakerIPCUtil.class) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from creating two instances.
                if (gInstance == null) {
                    gInstance = new VirSpeakerIPCUtil();
                }
            }
        }
        return gInstance;
    }

    /**
     * 重置耳机相关状态
     */
    public static void clearInstance() {
        // Only these three fields are reset; mEarStat, mEarphoneInfo and the singleton keep their
        // values.
        mEarPid = 0;
        mEarProdName = "";
        mEarConned = false;
    }
    private requestQQMusicAuthCallback mRequestQQMusicAuthCallback;
    /**
     * Null until onServiceConnected, and null again after binderDied or killVirSpeakerProc;
     * callers copy it to a local first so a concurrent reset cannot null it between the check and
     * the call.
     */
    private volatile VirSpeaker mVirSpeakerBinder;
    private PlayStateSyncListener mPlayStateSyncListener;
    /**
     * Registered with the service in onServiceConnected and unregistered in unBindVirSpeakerServe;
     * its methods arrive on a binder thread, so UI work is posted to the main handler.
     */
    private VirSpeakerCallback mVirDeviceCallback = new VirSpeakerCallback.Stub() {
        @Override
        public void onEarphoStatUpdate(final int earStat, final int earPid, final EarPhoneInfoInBle binderInfo) throws RemoteException {
            QLog.e(TAG, "onEarphoStatUpdate earStat: " + earStat + "; binderInfo is " + (binderInfo == null ? "null" : binderInfo.toString()));
            // The status fields are written before any listener is notified, so listeners that
            // read the statics see the new values.
            mEarStat = earStat;
            mEarConned = earStat == VirSpakerDef.EARSTAT_CONNED;
            mEarPid = earPid;
            if (mEarConned) {
                // 此时耳机连接成功，立即拿耳机的产品名称
                mEarProdName = binderInfo.name;

                // 取不到时再通过 binder 取一次
                VirSpeaker binder = mVirSpeakerBinder;
                // Second source of the name, queried only when the callback info gave none and a
                // binder is held.
                if (TextUtils.isEmpty(mEarProdName) && binder != null) {
                    mEarProdName = binder.getEarphoneName();
                }

                //根据产品id拿产品名称
                if (TextUtils.isEmpty(mEarProdName)) {
                    // Last source is cached product info for the pid; if none is cached, a fetch
                    // is started and the name stays empty for this update. Example: an empty
                    // binderInfo.name and an empty getEarphoneName with nothing cached leave
                    // mEarProdName empty.
                    ProductInfo productInfo = TencentIMEngine.getProductInfo(mEarPid);
                    if (productInfo != null) {
                        mEarProdName = productInfo.deviceName;
                    } else {
                        TencentIMEngine.fetchProductInfo(earPid);
                    }

                }
                mEarphoneInfo = binderInfo;

                // The play-state listener is added only when the network is available. One listener
                // is kept, so adding it again is ignored until a logout clears the manager.
                if (NetworkDetector.isNetworkAvailable()) {
                    // Created lazily once and reused, so repeated connect updates pass the same
                    // object to addListener.
                    if (mPlayStateSyncListener == null) {
                        mPlayStateSyncListener = new PlayStateSyncListener() {
                            @Override
                            public void onSyncPlayState() {
                                // Runs whenever DeviceEventManager reports a play-state sync, and
                                // refreshes the music banner of the MainActivity instance.
                                MainActivity.getInstance().refreshMusicBanner();
                            }
                        };
                    }
                    DeviceEventManager.getInstance().addListener(mPlayStateSyncListener);

                }

            }
            // Only the none state clears the name and info; other non-connected states leave them
            // as they were.
            if (earStat == VirSpakerDef.EARSTAT_NONE) {
                mEarProdName = "";
                mEarphoneInfo = null;
            }
            // 更新当前播放din
            CurPlayDinManager.getInstance().updateCurPlayDin(mEarConned ? CommonApplication.virSpeakerDin : -1);

            // earStat, earPid and binderInfo are captured as finals, so the posted tasks report
            // this update even if another one arrives first; mUiView is read when the task runs,
            // not when it is posted.
            HandlerUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (mUiView != null) {
                        mUiView.onEarphoneStateChanged(earStat, earPid, binderInfo);
                    }
                }
            });
            // Each listener gets its own posted task instead of being called on the binder thread.
            mBTviewListenerMgr.notifyListeners(new WeakObserverList.Notifier<EarphoneStatusListener>() {
                @Override
                public void onNotify(final EarphoneStatusListener listener) {
                        HandlerUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onEarphoneStateChanged(earStat, earPid, binderInfo);
                            }
                        });
                    }
                });
        }

        @Override
        public void requestAuthCallback(String openId, String accessTocken, long expires) {
            // Auth results that arrive with no stored callback are dropped.
            if (mRequestQQMusicAuthCallback != null) {
                mRequestQQMusicAuthCallback.callback(openId, accessTocken, expires);
            }
        }
    };

    /**
     * 下面是VirtualSpeaker Service的连接
     */
    private IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            QLog.e(TAG, "virtualDevice binder in died!!! rebind VirtualService!!!");
            // Runs on a binder thread when the service process dies; the null check makes it a
            // no-op after killVirSpeakerProc has already cleared the binder.
            VirSpeaker binder = mVirSpeakerBinder;
            if (binder == null) {
                return;
            }
            // The old binder is unlinked and the field cleared before rebinding, so methods called
            // in between skip the dead binder, and the new connection in mConn registers a fresh
            // callback and death link.
            binder.asBinder().unlinkToDeath(mDeathRecipient, 0);
            mVirSpeakerBinder = null;
            Intent service = new Intent(CommonApplication.application, VirSpeakerService.class);
            CommonApplication.application.bindService(service, mConn, Context.BIND_AUTO_CREATE);
        }
    };

    /**
     * binder 未连接时记下待处理事件，连接后再启动XWSDK
     */
    public void startXWSDKIfNeed() {
        // The work runs on TaskRunner, so this method returns before the start is attempted, and
        // the pending flag changes on that thread.
        TaskRunner.getInstance().post(new Runnable() {
            @Override
            public void run() {
                QLog.e(TAG, 2, "send broadcast after outh login suc, send startDeviceSdkIfNeed.");
                VirSpeaker binder = mVirSpeakerBinder;
                if (binder != null) {
                    try {
                        // Cleared before the remote call, so a RemoteException does not leave the
                        // event pending for a later connection.
                        hasPendingIotLoginEvent = false;
                        LoginUtil.AccountInfo accountInfo = LoginUtil.getAccountInfo(CommonApplication.application);
                        if (accountInfo != null) {
                            // The app id depends on the account type reported by CommonPresenter;
                            // the device serial comes from getDeviceSn and the token from the
                            // stored account.
                            binder.startXWSDK(0, CommonPresenter.getInstance().isNotQQAccount() ? "YOUR_QQ_APP_ID" : WXEntryActivity.APP_ID, getDeviceSn(accountInfo), accountInfo.mAccessToken);
                        } else {
                            QLog.e(TAG, "accountInfo is null, impossible!!!");
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    QLog.e(TAG, "startDeviceSdkIfNeed but " + " mVirSpeakerBinder = null!!!");
                    // Remembered so that onServiceConnected can retry once the binder arrives.
                    hasPendingIotLoginEvent = true;
                }
            }
        });
    }

    public void registerEarphoneViewListener(EarphoneStatusListener listener) {
        mBTviewListenerMgr.add(listener);
    }

    public void unregisterEarphoneViewListener(EarphoneStatusListener listener) {
        mBTviewListenerMgr.remove(listener);
    }

    public void earphonePlugIn(@NonNull EarphoneStatusListener listener) {
        QLog.e(TAG, "earphonePlugIn");
        // Replaces any earlier UI listener, even when no binder is held and the remote call is
        // skipped.
        mUiView = listener;
        try {
            VirSpeaker binder = mVirSpeakerBinder;
            if (binder != null) {
                binder.earphonePlugIn();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void deleteSppEarphonePluginIn(@NonNull EarphoneStatusListener listener, boolean isSameDev) {
        mUiView = listener;
        try {
            VirSpeaker binder = mVirSpeakerBinder;
            if (binder != null) {
                binder.deleteSppEarphonePluginIn(isSameDev);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void earphonePlugOff(boolean isSameDev) {
        try {
            VirSpeaker binder = mVirSpeakerBinder;
            // Unlike the other forwarders, this also checks that the remote process is still alive
            // before calling.
            if (binder != null && binder.asBinder() != null
                    && binder.asBinder().isBinderAlive()) {
                binder.earphonePlugOff(isSameDev);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private boolean isVirSpkReceiverRegistered = false;

    public void bindVirSpeakerServeIfNeed() {
        // 虚拟音箱进程发来的绑定/在线/停止播放广播在主进程处理
        if (!isVirSpkReceiverRegistered) {
            // Guarded by a flag so repeated calls register only one receiver; this class never
            // unregisters it.
            isVirSpkReceiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("vir_spk_bind_stat");
            filter.addAction("vir_spk_online_stat");
            filter.addAction("action_def_msg_set_key_function");
            filter.addAction("action_def_msg_stop_player");
            // On API 33 and above the receiver is registered as not exported; below that, delivery
            // is limited to senders holding CommonApplication.INNER_BROADCAST_PERMISSION.
            if (Build.VERSION.SDK_INT >= 33) {
                CommonApplication.application.registerReceiver(new VirSpkReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                CommonApplication.application.registerReceiver(new VirSpkReceiver(), filter, CommonApplication.INNER_BROADCAST_PERMISSION, null);
            }
        }
        // Binds when the service is not running, or when this process holds no binder to it.
        final boolean isVirServiceExist = isMyServiceRunning(VirSpeakerService.class);
        QLog.e(TAG, 2, "bind VirSpeakerService isVirServiceExist: " + isVirServiceExist);
        if (!isVirServiceExist || mVirSpeakerBinder == null) {
            QLog.e(TAG, 2, "bind VirSpeakerService");
            // Example: the service is running but the binder is null after binderDied, so it binds
            // again; BIND_AUTO_CREATE also starts the service when it is not running.
            Intent bindIntent = new Intent(CommonApplication.application, VirSpeakerService.class);
            CommonApplication.application.bindService(bindIntent, mConn, Context.BIND_AUTO_CREATE);
        }
    }

    public void killVirSpeakerProc() {
        QLog.w(TAG, "killVirSpeakerProc");
        try {
            VirSpeaker binder = mVirSpeakerBinder;
            if (binder != null) {
                // Asks the service to end its process before unbinding, while the binder is still
                // usable.
                binder.needKillProcess();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Unbinding first unregisters mVirDeviceCallback, so no status updates arrive during
        // teardown.
        unBindVirSpeakerServe();
        // 主动结束的进程不再由 binderDied 重新绑定
        VirSpeaker binder = mVirSpeakerBinder;
        if (binder != null) {
            binder.asBinder().unlinkToDeath(mDeathRecipient, 0);
            mVirSpeakerBinder = null;
        }
    }

    public void cancelAudReq() {
        // Like the forwarders that follow, does nothing when no binder is held, and logs a
        // RemoteException instead of throwing it.
        VirSpeaker binder = mVirSpeakerBinder;
        if (binder != null) {
            try {
                binder.cancelAudReq();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void endAudReqLocalVad() {
        VirSpeaker binder = mVirSpeakerBinder;
        if (binder != null) {
            try {
                binder.endAudReqLocalVad();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void virDeviceReconnectIfNeed() {
        VirSpeaker binder = mVirSpeakerBinder;
        if (binder != null) {
            try {
                binder.deviceReconnect();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void onWakeupByBtn(boolean useLocalVad) {
        QLog.w(TAG, 2, " wakeupXWSDK FeedFragment isUseLocalVad: " + useLocalVad);
        // While the app is not visible, the wake request is dropped and a toast is shown on the
        // main thread instead.
        if (!CommonApplication.appVisible) {
            HandlerUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.getInstance().show("正在初始化服务，请稍后");
                }
            });
        } else {
            VirSpeaker binder = mVirSpeakerBinder;
            if (binder != null) {
                try {
                    binder.onWakeupByBtn(useLocalVad);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isTestQQMusicMode() {
        VirSpeaker binder = mVirSpeakerBinder;
        if (binder != null) {
            try {
                return binder.isTestQQMusicMode();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Reached when no binder is held or the remote call failed, so callers see test mode by
        // default.
        return true;
    }

    public void setTestQQMusicMode(boolean testQQMusic) {
        VirSpeaker binder = mVirSpeakerBinder;
        if (binder != null) {
            try {
                binder.setTestQQMusicMode(testQQMusic);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private ServiceConnection mConn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            QLog.e(TAG, 2, "onServiceConnected");
            // Runs after bindService connects, including the rebinds started from binderDied.
            mVirSpeakerBinder = VirSpeaker.Stub.asInterface(service);
            try {

                // Callback registration comes before linkToDeath; if registration throws, the
                // death link and the pending replay are both skipped while the binder field stays
                // set.
                mVirSpeakerBinder.registerListener(mVirDeviceCallback);
                service.linkToDeath(mDeathRecipient, 0);
                // 有可能在 binder 还未连接上时，收到 startDeviceSdkIfNeed 的通知，此处自己也去startXWSDK一次
                if (hasPendingIotLoginEvent) {
                    startXWSDKIfNeed();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs; the binder field is cleared by mDeathRecipient, not here.
            QLog.e(TAG, 2, "onServiceDisconnected");
        }

    };

    /**
     * Check if a service is currently in running state.
     *
     * @param serviceClass the service class.
     * @return boolean: True for running
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) CommonApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the system reports, and the match is by
        // fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public String getDeviceSn(LoginUtil.AccountInfo accountInfo) {
        String deviceSn = "";
        // Example: selfUin 0 is logged, leaves deviceSn empty, and falls through to
        // TDAppsdk.getSelfUin().
        if (accountInfo != null && accountInfo.selfUin == 0) {
            QLog.e(TAG, "accountInfo.selfUin is 0, impossible!!!!");
        }
        if (accountInfo != null && accountInfo.selfUin != 0) {
            deviceSn = String.valueOf(accountInfo.selfUin);
        }
        if (TextUtils.isEmpty(deviceSn)) { // 回退到 TDAppsdk 的 uin
            deviceSn = String.valueOf(TDAppsdk.getSelfUin());
        }
        QLog.e(TAG, "getDeviceSn " + deviceSn);
        // Serials of 16 or more characters are cut to their last 15 and prefixed with m, so the
        // result is at most 16 characters. Example: 1234567890123456 becomes m234567890123456.
        if (deviceSn.length() >= 16) {
            deviceSn = "m" + deviceSn.substring(deviceSn.length() - 15);
        }
        return deviceSn;
    }

    private void unBindVirSpeakerServe() {
        QLog.e(TAG, 2, "unBind VirSpeakerService");
        VirSpeaker binder = mVirSpeakerBinder;
        // Unregisters only while the remote process is alive, since a call to a dead binder would
        // throw.
        if (binder != null && binder.asBinder().isBinderAlive()) {
            try {
                Log.i(TAG, "unregister listener:" + mVirDeviceCallback);
                binder.unRegisterListener(mVirDeviceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Unbinds only while the service is listed as running; exceptions from unbindService, such
        // as when not bound, are caught and logged.
        if (isMyServiceRunning(VirSpeakerService.class)) {
            try {
                CommonApplication.application.unbindService(mConn);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * 升级耳机
     *
     * @param filePath 升级文件的路径
     */
    public void startEarphoneOTA(String filePath, int type) {

        // An empty or null path is logged and ignored, with no remote call.
        if (TextUtils.isEmpty(filePath)) {
            XWLog.e(TAG, "startEarphoneOTA filePath: " + filePath);
            return;
        }

        VirSpeaker binder = mVirSpeakerBinder;
        if (binder != null) {
            try {
                binder.startEarphoneOTA(filePath, type);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 取消升级耳机
     */
    public void cancelOTA() {
        VirSpeaker binder = mVirSpeakerBinder;
        if (binder != null) {
            try {
                binder.cancelOTA();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置耳机按键功能
     */
    public void setEarphoneKeyFunction(int keyFunction) {
        VirSpeaker binder = mVirSpeakerBinder;
        if (binder != null) {
            try {
                binder.setEarphoneKeyFunction(keyFunction);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 请求QQ音乐鉴权信息
     *
     * @param rUserAuthCallback qq鉴权的回调
     */
    public void requestQQMusicAuth(requestQQMusicAuthCallback rUserAuthCallback) {
        // Stored before the request so that the relayed result finds it; a later request replaces
        // it, and with no binder the callback is stored but nothing is requested.
        mRequestQQMusicAuthCallback = rUserAuthCallback;
        VirSpeaker binder = mVirSpeakerBinder;
        if (binder != null) {
            try {
                binder.requestAuth();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }


    }
}
