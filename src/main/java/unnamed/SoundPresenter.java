/*
 * Connects a DeviceEventListener to the device and AI-audio SDKs for one device at a time. It
 * covers binders and their names, unbinding, sharing, location, OTA availability and the proxy
 * switch. register stores the listener and subscribes four SDK listeners, and unregister clears it
 * and removes them. Most SDK results are moved onto the main thread through mainHandler and passed
 * on only while a listener is still set. currentUin is set by updateDeviceList and names the
 * device that later device-list pushes and silent name setting act on.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.device.JNICallCenter.AIAudioEngine;
import com.tencent.device.JNICallCenter.TencentIMEngine;
import com.tencent.device.QLog;
import com.tencent.device.appsdk.DeviceInfo;
import com.tencent.device.appsdk.TDAIAudio;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.device.datadef.ProductInfo;
import com.tencent.device.info.TXNewAIAudioFriendInfo;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.model.binder.BinderInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class SoundPresenter {

    /**
     * Stays 0 until updateDeviceList runs. It is read when a device-list push arrives and by
     * setName2UinSilentIfNeed.
     */
    private long currentUin = 0;
    private DeviceEventListener listener;

    /**
     * Pushed user infos carry their own deviceId, which is forwarded unchanged together with the
     * map.
     */
    private TDAIAudio.IOnFetchUserInfosCallback fetchUserInfosCallback = new TDAIAudio.IOnFetchUserInfosCallback() {
        @Override
        public void onResult(final long deviceId, final HashMap<Long, AIAudioEngine.UserInfo> userInfoHashMap) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != listener) {
                        listener.onUserInfosFetched(deviceId, userInfoHashMap);
                    }
                }
            });
        }
    };

    private TDAIAudio.IReceivePushDeviceQQMsgProxyListener proxyQQMsgListener = new TDAIAudio.IReceivePushDeviceQQMsgProxyListener() {
        @Override
        public void onDeviceQQMsgProxyChange(final long deviceId, final int type) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != listener) {
                        listener.onDeviceQQMsgProxyChanged(deviceId, type);
                    }
                }
            });
        }
    };

    private TDAppsdk.IDeviceListListener deviceListListener = new TDAppsdk.IDeviceListListener() {
        @Override
        public void onServerChange(DeviceInfo[] deviceInfos) {
            QLog.e("SoundPresenter", 2, "device change on server, then we can get accurate user info. ");

            // Reads user infos synchronously on the callback thread for currentUin before posting,
            // so the main thread only delivers the result. The pushed DeviceInfo array itself is
            // not used.
            final HashMap<Long, AIAudioEngine.UserInfo> userInfosFromEngine = fetchUserInfos(currentUin);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != listener) {
                        listener.onUserInfosUpdated(userInfosFromEngine);
                    }
                }
            });

        }

        @Override
        public void onNfcChange(DeviceInfo[] deviceInfos) {

        }
    };

    private TDAppsdk.IAdminUnBindListener adminUnBindListener = new TDAppsdk.IAdminUnBindListener() {
        @Override
        public void onAdminUnBind(long din, int type, String errorMsg) {
            QLog.e("SoundPresenter", 2, "onAdminUnBind, din: "  + din + ", type: " + type + ", msg: " + errorMsg);

            // Only type 2 reaches the listener; other types are logged and dropped.
            if (type == 2) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listener) {
                            listener.onDeviceUnbound(din);
                        }
                    }
                });
            }
        }
    };

    /**
     * Main-looper handler. The listener fields above use it only when invoked, after construction
     * has finished.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The id is recorded first, so a device-list push that comes after the refresh is resolved
     * against this device.
     */
    public void updateDeviceList(long deviceId) {
        currentUin = deviceId;
        TencentIMEngine.updateServerDeviceList();
    }

    public HashMap<Long, AIAudioEngine.UserInfo> fetchUserInfos(long deviceId) {
        // Raw cast of the engine's return value: a null result passes through as null, and a
        // result that is not a HashMap throws ClassCastException.
        return (HashMap)AIAudioEngine.fetchUserInfos(deviceId);
    }

    public HashMap<String, AIAudioEngine.NameUinBindInfo> getName2Uin(long deviceId) {
        // Returns whatever the SDK call returns synchronously, and also posts the asynchronous
        // result with its error code to the listener, so a caller can receive both.
        return TDAppsdk.getName2Uin(deviceId, new TDAIAudio.IGetName2UinListCallback() {
            @Override
            public void onResult(final int errorCode, final HashMap<String, AIAudioEngine.NameUinBindInfo> name2UinMap) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listener) {
                            listener.onName2UinListResult(errorCode, name2UinMap);
                        }
                    }
                });
            }
        });
    }

    /**
     * uin and name are echoed back with the error code so the listener can match the result to its
     * request. The listener is notified on failure too.
     */
    public void setName2Uin(long deviceId, final long uin, final String name, long timeStamp) {
        TDAppsdk.setName2Uin(deviceId, uin, name, timeStamp, new TDAppsdk.ISetName2UinCallback() {
            @Override
            public void onResult(final int errorCode) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listener) {
                            listener.onSetName2UinResult(uin, name, errorCode);
                        }
                    }
                });
            }
        });
    }

    public void unBindDevice(final DeviceInfo deviceInfo) {
        TDAppsdk.unBindDevice(deviceInfo, new TDAppsdk.IUnBindCallback() {
            @Override
            public void onComplete(final long deviceId, final int errorCode) {
                // Runs on the SDK callback thread. The report happens only while a listener is
                // registered, and the erase of AI app data happens only on errorCode 0.
                final DeviceEventListener currentListener = listener;
                if (null != currentListener) {
                    currentListener.onUnBindResult(deviceId, errorCode);
                }
                if (errorCode == 0) {
                    // clear the AI app data of the unbound device
                    TDAppsdk.eraseAIAppInfo(deviceId, new TDAppsdk.ICommonRequestCallback() {
                        @Override
                        public void onResult(int errCode) {
                            QLog.e("SoundPresenter", 2, "eraseAIAppInfo errCode: " + errCode);
                        }
                    });
                }
            }
        });
    }

    /**
     * Synchronous: returns the engine's boolean without going through the listener or the main
     * thread.
     */
    public boolean setRemark(String uinOrTinyId, int friendType, String remark) {
        return TencentIMEngine.setRemark(uinOrTinyId, friendType, remark);
    }

    /**
     * The listener is set before subscribing, so callbacks that arrive immediately find it.
     */
    public void register(DeviceEventListener mainPresenter) {
        this.listener = mainPresenter;
        TDAppsdk.registerAdminUnBindChange(adminUnBindListener);
        TDAIAudio.registerFetchUserInfosCallback(fetchUserInfosCallback);
        TDAppsdk.registerDeviceListChange(deviceListListener);
        TDAIAudio.registerReceivePushDeviceQQMsgProxyListener(proxyQQMsgListener);
    }

    /**
     * Clearing the listener first means any Runnable that is already posted finds null and does
     * nothing.
     */
    public void unregister() {
        this.listener = null;
        TDAppsdk.unRegisterAdminUnBindChange(adminUnBindListener);
        TDAIAudio.unRegisterFetchUserInfosCallback(fetchUserInfosCallback);
        TDAppsdk.unRegisterDeviceListChange(deviceListListener);
        TDAIAudio.unRegisterReceivePushDeviceQQMsgProxyListener(proxyQQMsgListener);
    }

    public void getDeviceLocation(final long deviceId) {
        TDAppsdk.getDeviceLocation(deviceId, new TDAppsdk.IGetDeviceLocationCallback() {
            @Override
            public void onResult(int errorCode, final long din, final String name, final String uri, final String latitude, final String longitude) {
                // A non-zero errorCode produces neither a listener call nor a statistic.
                if (errorCode == 0) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            QLog.i("SoundPresenter", 2, "getDeviceLoc din: " + din + ", poiName: " + name + ", poiAdd: " + uri + ", latitude: " + latitude + ", longitude: " + longitude);

                            // The statistic value is Y when a place name came back and N when it
                            // is empty, keyed by the device id as text.
                            CommonApplication.reportDcStatistics("device_location", TextUtils.isEmpty(name)?"N" :"Y", String.valueOf(din), null);


                            if (null != listener) {
                                listener.onDeviceLocation(name);
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * deviceInfo must be non-null. Its productVer is captured before the query, so the comparison
     * uses the version known at call time.
     */
    public void queryOtaRedPoint(DeviceInfo deviceInfo) {
        final int curVer = deviceInfo.productVer;
        // A one-element array lets the anonymous callback write the flag. It stays false when
        // errCode is non-zero.
        final boolean[] queryResult = {false};
        TDAppsdk.queryOTAUpdate(deviceInfo, 1, new TDAppsdk.IQueryOTAUpdateCallback() {
            @Override
            public void onResult(int errCode, int errorMsg, String name, int size, String desc, String url, String md5, int ver, long timeStamp, String extra) {
                if(errCode == 0){
                    QLog.e("SoundPresenter", 2, "queryOTAForRedPoint curVer: " + curVer + ", targetVer: " + ver);
                    // The red point shows only when the offered version is strictly newer: curVer
                    // 3 with ver 5 gives true, while ver 3 gives false.
                    if(ver > curVer){
                        queryResult[0] = true;
                    } else{
                        queryResult[0] = false;
                    }
                }

                // Posted whatever errCode was, so a failed query still reports false.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listener) {
                            listener.onOtaRedPoint(queryResult[0]);
                        }
                    }
                });
            }
        });
    }


    public void shareDeviceToQQ(long fromUin, String remarkName, ArrayList<TXNewAIAudioFriendInfo> friends, DeviceInfo deviceInfo) {
        final HashMap<Long, AIAudioEngine.UserInfo> userInfoHashMap = new HashMap<>();

        ArrayList<Long> friendUinList = new ArrayList<>();
        // A null friends list skips everything, including the SDK call, and the listener hears
        // nothing.
        if(friends != null){
            for(TXNewAIAudioFriendInfo friendInfo : friends){
                AIAudioEngine.UserInfo userInfo = new AIAudioEngine.UserInfo();
                userInfo.mUin = friendInfo.qq;
                userInfo.mIsAdmin = 2;
                userInfo.mImageUrl = friendInfo.headUrl;
                userInfo.mNickName = new String(friendInfo.nickName);
                userInfo.mTinyId = friendInfo.tinyID;

                // Keyed by uin, so a friend listed twice keeps one map entry but appears twice in
                // the uin array.
                userInfoHashMap.put(userInfo.mUin, userInfo);
                friendUinList.add(userInfo.mUin);
            }
            int size = friendUinList.size();
            // Unboxes the list into the primitive array the SDK call takes.
            long[] uns = new long[size];
            for(int index = 0; index < size; index++){
                uns[index] = friendUinList.get(index);
            }
            long deviceId = deviceInfo.din;
            String icon = CommonApplication.getDeviceIconUrl(String.valueOf(deviceInfo.productId));
            String deviceName = "";
            // Display name priority is the product's deviceName, then the device's own name, and
            // otherwise the name stays empty.
            ProductInfo productInfo = TencentIMEngine.getProductInfo(deviceInfo.productId);
            if (productInfo !=  null && !TextUtils.isEmpty(productInfo.deviceName)) {
                deviceName = productInfo.deviceName;
            } else if (!TextUtils.isEmpty(deviceInfo.name)) {
                deviceName = deviceInfo.name;
            }

            // Built from the sharer's uin; fromUin 12345 gives "uin=12345".
            String jumpUrl = "uin=" + fromUin;
            TDAppsdk.shareDeviceToQQ(fromUin, remarkName, uns , deviceId, icon, deviceName, jumpUrl, new TDAppsdk.ICommonRequestCallback() {
                @Override
                public void onResult(final int errCode) {

                    QLog.e("SoundPresenter", 2, "shareDeviceToQQ errCode: " + errCode);

                    if(errCode == 0){
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != listener) {
                                    // The listener receives the locally built infos for the shared
                                    // friends, not data returned by the server.
                                    listener.onShareDeviceSuccess(userInfoHashMap);
                                }
                            }
                        });

                    }
                }
            });
        }
    }

    public void unBindShareDevice(long fromUin, ArrayList<TXNewAIAudioFriendInfo> friends, DeviceInfo deviceInfo) {
        final HashMap<Long, AIAudioEngine.UserInfo> userInfoHashMap = new HashMap<>();
        ArrayList<Long> friendUinList = new ArrayList<>();
        // Unlike sharing, a null friends list still leads to the SDK call, with an empty uin
        // array.
        if(friends != null){
            for(TXNewAIAudioFriendInfo friendInfo : friends){
                AIAudioEngine.UserInfo userInfo = new AIAudioEngine.UserInfo();
                userInfo.mUin = friendInfo.qq;
                userInfo.mIsAdmin = 2;
                userInfo.mImageUrl = friendInfo.headUrl;
                userInfo.mNickName = new String(friendInfo.nickName);
                userInfo.mTinyId = friendInfo.tinyID;

                userInfoHashMap.put(userInfo.mUin, userInfo);
                friendUinList.add(userInfo.mUin);
            }
        }
        int size = friendUinList.size();
        long[] uns = new long[size];
        for(int index = 0; index < size; index++){
            uns[index] = friendUinList.get(index);
        }
        TDAppsdk.unBindShareDevice(fromUin, uns, deviceInfo.din, new TDAppsdk.ICommonRequestCallback() {
            @Override
            public void onResult(final int errCode) {
                QLog.e("SoundPresenter", 2, "unBindShareDevice errCode: " + errCode);
                if(0 == errCode){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != listener) {
                                listener.onUnBindShareSuccess(userInfoHashMap);
                            }
                        }
                    });
                }
            }
        });
    }

    public void setName2UinSilentIfNeed(boolean hasRemark, final BinderInfo binderInfo, Context context) {
        QLog.e("SoundPresenter", 2, "setName2UinSlientIfNeed isAlreadyHasRemark: "  + hasRemark
                + ", info mIsAdmin: " + (null != binderInfo ? binderInfo.bindType + ", name: " + binderInfo.deviceId : "null"));

        // Proceeds only when there is no remark yet, binderInfo and context are both present,
        // bindType is not 2 and CommonPresenter reports a non-QQ account. Any other case returns
        // with no effect.
        if (!hasRemark && null != binderInfo  && null != context
                && binderInfo.bindType != 2 && CommonPresenter.getInstance().isNotQQAccount()) {
            // The binder's deviceId text is the candidate name and is checked with limit 6 first.
            // An illegal word skips the update without notice.
            LegalWordFilter.getInstance().checkWordWithLimit(context, binderInfo.deviceId, 6, new LegalWordFilter.WordCheckCallback() {
                @Override
                public void onResult(boolean isLegal) {
                    if (isLegal) {
                        // Uses currentUin as the device, so this relies on updateDeviceList having
                        // set it. The binder's bindId becomes the uin, and its timestamp is passed
                        // through.
                        setName2Uin(currentUin, binderInfo.bindId, binderInfo.deviceId, binderInfo.timestamp);
                    }
                }
            });
        }
    }

    public void closeProxyQQSwitch() {
        // Requests state 0. The listener is told the switch closed only when rslt is 0, so a failure
        // shows only in the log.
        TDAppsdk.setProxyQQSwitchState(0, new TDAppsdk.ISetProxySwitchStateCallback() {
            @Override
            public void onSetProxySwitchResult(final int rslt, final String msg) {
                QLog.e("SoundPresenter", 2, "closeProxyQQSwitchState, err_code: " + rslt +", errMsg: " + msg);

                if (rslt != 0) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listener) {
                            listener.onProxyQQSwitchClosed();
                        }
                    }
                });
            }
        });

    }

    public void getProxyQQSwitchState(long deviceId) {
        TDAppsdk.getProxyQQSwitchState(deviceId, new TDAppsdk.IGetProxySwitchStateCallback() {
            @Override
            public void onGetProxySwitchResult(final int state, final int rslt, final String msg) {

                QLog.e("SoundPresenter", 2, "getProxyQQSwitchState, err_code: " + rslt +", errMsg: " + msg);

                // The state is posted even when rslt is non-zero, so the listener cannot tell a
                // failed query from a real state.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listener) {
                            listener.onProxyQQSwitchState(state);
                        }
                    }
                });
            }
        });
    }
}
