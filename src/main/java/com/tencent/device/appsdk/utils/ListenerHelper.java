/*
 * Dispatches results and push events coming from the native engine layer to callbacks and
 * listeners that the app has registered. Two patterns sit side by side. Broadcast listener lists
 * are walked for every matching event. One-shot callbacks are stored under a request cookie before
 * the request goes out, then looked up and invoked when the result with that cookie arrives, and
 * usually removed. Most result methods wrap delivery in a Runnable handed to post, which works
 * only after init(Context) has set the main-looper Handler. The rest call back directly on the
 * calling thread. All state lives in the one shared instance returned by getInstance.
 */
package com.tencent.device.appsdk.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.tencent.device.JNICallCenter.AIAudioEngine;
import com.tencent.device.JNICallCenter.DataPoint;
import com.tencent.device.JNICallCenter.TencentIMEngine;
import com.tencent.device.appsdk.AIFeedInfo;
import com.tencent.device.appsdk.DeviceInfo;
import com.tencent.device.appsdk.FileDownloadInfo;
import com.tencent.device.appsdk.StructMsg;
import com.tencent.device.appsdk.TDAIAudio;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.device.info.TXAIAudioDeviceUserInfo;
import com.tencent.device.info.TXAIAudioPlayInfo;
import com.tencent.device.info.TXAIExtendInfo;
import com.tencent.device.info.TXAINewAudioPlayState;
import com.tencent.device.info.TXMusicConfInfo;
import com.tencent.device.info.TXNewAIAudioAlarmInfo;
import com.tencent.device.info.TXNewAIAudioFriendInfo;
import com.tencent.mobileqq.utils.QLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Kept as one shared instance so that the side registering callbacks and the side delivering
 * results see the same maps and lists; every field below is state of that single object.
 */
public class ListenerHelper {
    private final static String TAG = "ListenerHelper";
    /**
     * True only after the most recent onLogin reported error code 0. checkHearBeat reads it to
     * decide whether a heartbeat check is sent, and onLogin is the only place that assigns it.
     */
    private boolean blogined = false;
    /**
     * Single-slot callbacks: each setter overwrites the previous value, so only the last callback
     * of each kind is reached. Passing null simply disables delivery, because every dispatcher for
     * these fields null-checks the field when its runnable runs.
     */
    private TDAppsdk.ILoginCallback loginCallback = null;
    private TDAppsdk.IRenewA2Callback renewA2Callback = null;
    private TDAppsdk.IUnBindCallback unBindCallback = null;
    private TDAppsdk.IMultiAccountDeviceCallback mMutliAccountDeviceCallback = null;
    private TDAppsdk.IKickOutCallback kickOutCallback = null;
    private TDAppsdk.IDiscoverSkillCallback discoverSkillCallback = null;
    private TDAppsdk.IAuthRequestResultCallback authRequestResultCallback = null;
    private TDAppsdk.IAuthConfirmResultCallback authConfirmResultCallback = null;
    /**
     * Pending IM signature requests keyed by int cookie. addGetImUserCallback fills it, and
     * OnGetImSigInfo takes the entry out after calling it.
     */
    private ConcurrentHashMap<Integer, TDAppsdk.IOnGetImUserSigCallback> onGetImUserSigCallback = new ConcurrentHashMap<>();

    /**
     * Broadcast lists are plain ArrayLists walked with an iterator during dispatch. A listener
     * that adds or removes a listener of the same kind from inside its own callback therefore
     * makes the loop throw ConcurrentModificationException. Adding the same listener twice stores
     * it twice, so it is called twice per event, and one remove drops only one occurrence.
     */
    private List<TDAppsdk.IDeviceListListener> mDeviceListListenerList = new ArrayList<>();
    private List<TDAppsdk.ITextMsgListener> mTextMsgListenerList = new ArrayList<>();
    private List<TDAppsdk.IAudioMsgListener> mAudioMsgListenerList = new ArrayList<>();
    private List<TDAIAudio.IAIFeedMsgListener> mFeedMsgListenerList = new ArrayList<>();
    private List<TDAppsdk.IDataPointListener> mDataPointListenerList = new ArrayList<>();
    private List<TDAppsdk.IFileTransferListener> mFileTransferListenerList = new ArrayList<>();
    private List<TDAIAudio.IPlayStateChangeListener> mPlayStateChangeListener = new ArrayList<>();
    private List<TDAIAudio.IAIPushExtendBufListener> mIAIPushExtendBufListener = new ArrayList<>();
    private List<TDAIAudio.IReceivePushDeviceQQMsgProxyListener> mReceivePushDeviceQQMsgProxyListener = new ArrayList<>();
    private List<TDAIAudio.IReceivePushSkillState> mReceivePushSkillStateListener = new ArrayList<>();
    private List<TDAppsdk.IOnlineStatusCallback> mOnlineStatusCallbackList = new ArrayList<>();
    private List<TDAppsdk.IAdminUnBindListener> mAdminUnBindCallbackList = new ArrayList<>();
    private List<TDAIAudio.IOnFetchUserInfosCallback> mFetchUserInfosCallbackList = new ArrayList<>();
    private List<TDAppsdk.IReLoginOpenSdkListener> mReLoginOpenSDKList = new ArrayList<>();
    private List<TDAppsdk.IGetValidTokenForRenewA2Listener> mGetValidTokenForRenewA2List = new ArrayList<>();
    private List<TDAppsdk.IBinderListChangeListener> mBinderListChangeCallbackList = new ArrayList<>();
    private List<TDAIAudio.IGetName2UinListCallback> mGetName2UinCallbackList = new ArrayList<>();

    /**
     * Cookie-keyed pending requests. Registration stores the callback under the cookie the request
     * was sent with, and the matching result method looks it up, mostly inside a runnable on the
     * main looper. ConcurrentHashMap rejects null keys and values, which is why most registration
     * methods skip a null callback.
     */
    private ConcurrentHashMap<Integer, TDAppsdk.ISendAIVocCmdCallback> mSendAIVocCmdCallbackList = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Integer, TDAppsdk.ISetName2UinCallback> mSetName2UinCallbackList = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Integer, TDAppsdk.IRefreshRecvQQFriendListCallback> mRefreshRecvQQFriend = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Integer, TDAppsdk.IQueryOTAUpdateCallback> mOTAUpdateCallbackList = new ConcurrentHashMap<>();

    /**
     * Same pattern for requests whose cookie is a long. The key type must match what the result
     * method receives, since a boxed Integer is never equal to a boxed Long.
     */
    private ConcurrentHashMap<Long, TDAppsdk.IEditFriendInfoCallback> mEditFriendInfoCallbackList = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Long, TDAppsdk.IGetPidMusicConfCallback> mGetPidMusicConfCallbackList = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Long, TDAppsdk.IOnUploadLogsCallback> mOnUploadLogsList = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Long, TDAppsdk.IOnUploadMiniFileCallback> mOnUploadMiniFileList = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Long, TDAppsdk.IMsgFileDownloadCallback> mMsgFileDownloadList = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Long, TDAppsdk.IGetQQMusicKeyCallback> mGetQQMusicKeyCallbackList = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Long, TDAppsdk.IGetProxyQQListCallback> mGetProxyQQListCallbackList = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Long, TDAppsdk.ISetProxySwitchStateCallback> mSetProxyQQSwitchStateCBList = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Long, TDAppsdk.IGetProxySwitchStateCallback> mGetProxyQQSwitchStateCBList = new ConcurrentHashMap<>();

    private ConcurrentHashMap<Long, TDAppsdk.IMsgSendCallback> mSendDPMsgCallbackList = new ConcurrentHashMap<>();    //发送数据点消息
    private ConcurrentHashMap<Long, TDAppsdk.IFileMsgSendCallback> mSendFileToCallbackList = new ConcurrentHashMap<>();//发送文件传输
    /**
     * Holds a data-point send that asked for an acknowledgement. onSendDPMsg puts the same
     * callback object here and in mSendDPMsgCallbackList, and the two entries are cleared
     * independently by the completion path and the ack path.
     */
    private ConcurrentHashMap<Long, TDAppsdk.IMsgSendCallback> mAckDPMsgCallbackList = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Integer, TDAIAudio.IGetPlayListCallback> mGetPlayListCallback = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Integer, TDAIAudio.IPlayCallback> mPlayCallback = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Integer, TDAIAudio.ISendCommonContrlCmdCallback> mSendCommonControlCallback = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Integer, TDAIAudio.IGetPlayInfoCallback> mGetPlayInfoCallback = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Integer, TDAIAudio.IAIFetchFeedMsgCallback> fetchFeedMsgCallbackConcurrentHashMap = new ConcurrentHashMap<>();

    private ConcurrentHashMap<Integer, TDAIAudio.IAddDeviceUserInfoCallback> mAddDeviceUserInfoCallback = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Integer, TDAIAudio.IEditDeviceUserInfoCallback> mEditDeviceUserInfoCallback = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Integer, TDAIAudio.IDeleteDeviceUserInfoCallback> mDeleteDeviceUserInfoCallback = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Integer, TDAIAudio.IGetDeviceUserInfoCallback> mGetDeviceUserInfoCallback = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Integer, TDAppsdk.IGetFriendListCallback> mGetFriendListCallback = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Integer, TDAIAudio.IGetExtendInfoCallback> mGetExtendInfoCallback = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Integer, TDAIAudio.IOnGetAlarmListCallback> mGetAlarmListCallback = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Integer, TDAIAudio.IOnEditAlarmCallback> mEditAlarmCallback = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Integer, TDAIAudio.IOnDeletePlayListItemsCallback> mDeletePlayListItemsCallback = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Integer, TDAIAudio.ISendC2CMsgResultCallback> mSendC2CMsgResultCallback = new ConcurrentHashMap<>();

    private ConcurrentHashMap<Integer, TDAppsdk.IDelFeedsRecordCallback> mDelFeedsRecordCallback = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Integer, TDAppsdk.IOnUploadLogToUlsCallback> mOnUploadLogToUlsCallback = new ConcurrentHashMap<>();

    /**
     * Shared cookie map for several unrelated request types, with values stored as Object. Each
     * result method removes the entry for its cookie and calls it only if it has the expected
     * interface. Cookies therefore have to be unique across every request type that uses this map,
     * or one result consumes another request's callback.
     */
    private ConcurrentHashMap<Integer, Object> callbacks = new ConcurrentHashMap<>();

    /**
     * The single-slot callbacks declared from here on are not posted: their result methods call
     * them directly on the thread that delivers the result.
     */
    private TDAppsdk.ISetRemarkCallback mSetRemarkCallBack;

    private TDAppsdk.IShortConnectionTokenCallback connectionTokenCallback;

    private TDAppsdk.IBindQQMusicInfoCallback bindQQMusicInfoCallback;
    /**
     * Used as a first-in, first-out queue. onGetBindQQMusicInfoCallback takes the oldest entry for
     * each result, so results are matched to callers purely by arrival order, with no cookie.
     */
    private List<TDAppsdk.IGetBindQQMusicInfoCallback> mGetBindQQMusicInfoCallbackList = new ArrayList<>();

    private TDAppsdk.IUserCancellationCallback mUserCancellationCallback;
    private TDAppsdk.IGetQQMusicLoginStatusQrCode mGetQQMusicLoginStatusQrCodeCallback;
    private TDAppsdk.IQQMusicLoginQrcodeAuthPoll mOnQQMusicLoginQrcodeAuthPoll;
    /**
     * Null before init and after unInit. While it is null, post discards work.
     */
    private Handler uiHandler = null;

    private static ListenerHelper mInstance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ListenerHelper getInstance() {
        if (mInstance == null) mInstance = new ListenerHelper();
        return mInstance;
    }

    /**
     * Binds the handler to the context's main looper, so every posted result runs on the main
     * thread. Results that arrive before this call are discarded by post.
     */
    public void init(Context context) {
        uiHandler = new Handler(context.getMainLooper());
    }

    /**
     * Stops posted delivery only. The pending maps and listener lists are left as they are, so
     * callbacks registered earlier stay referenced and can still be reached by the methods that
     * deliver synchronously.
     */
    public void unInit() {
        uiHandler = null;
    }

    public void post(Runnable runnable) {
        // Reads the field once, so an unInit on another thread between the null check and the post
        // cannot turn into a NullPointerException.
        Handler handler = uiHandler;
        // With no handler the runnable is discarded without a log, so the callback it would have
        // called is not invoked at all.
        if (handler != null) handler.post(runnable);
    }

    public void setLoginCallback(final TDAppsdk.ILoginCallback l) {
        // loginCallback is read when the posted runnable runs, not when onLogin is called, so a
        // callback set in between those two moments receives the result.
        loginCallback = l;
    }

    public void setRenewA2Callback(final TDAppsdk.IRenewA2Callback l) {
        renewA2Callback = l;
    }

    /**
     * Registers a pending IM signature request. If the cookie is already present, a warning is
     * logged and the old entry is then replaced.
     */
    public void addGetImUserCallback(int cookie, TDAppsdk.IOnGetImUserSigCallback onGetUserSigCallback) {
        if (onGetImUserSigCallback.get(cookie) != null) {
            Log.e(TAG, "addSendAIVocCmdCallback has already a cookie: " + cookie);
        }
        // A zero cookie or a null callback is ignored. A request sent with cookie 0 therefore
        // never has anything to deliver its result to.
        if (cookie != 0 && onGetUserSigCallback != null) {
            onGetImUserSigCallback.put(cookie, onGetUserSigCallback);
        }
    }

    public void setKickOutCallback(final TDAppsdk.IKickOutCallback l) {
        kickOutCallback = l;
    }

    /**
     * Stores into the shared callbacks map without any checks. A zero cookie is accepted, and a
     * null callback makes ConcurrentHashMap.put throw NullPointerException.
     */
    public void setOnBindLoginInfoCallback(int cookie, TDAppsdk.ISetAccountInfoCallback callback) {
        callbacks.put(cookie, callback);
    }

    /**
     * Same unchecked store as setOnBindLoginInfoCallback. The cookie shares one key space with
     * every other request type kept in callbacks.
     */
    public void setOnGetBindLoginInfoCallback(int cookie, TDAppsdk.IGetBindLoginInfoCallback callback) {
        callbacks.put(cookie, callback);
    }

    public void setDiscoverSkillCallback(final TDAppsdk.IDiscoverSkillCallback l) {
        discoverSkillCallback = l;
    }

    /**
     * Among the registrations into callbacks, only this one skips a zero cookie. A null listener
     * still reaches put and throws NullPointerException.
     */
    public void setGetDeviceShareTokenCallback(int cookie, TDAppsdk.IGetDeviceShareTokenCallback listener) {
        if (cookie != 0) callbacks.put(cookie, listener);
    }

    public void setAuthRequestResultCallback(final TDAppsdk.IAuthRequestResultCallback l) {
        authRequestResultCallback = l;
    }

    public void setAuthConfirmResultCallback(final TDAppsdk.IAuthConfirmResultCallback l) {
        authConfirmResultCallback = l;
    }

    /**
     * Example of the shared key space: registering cookie 7 here and then receiving
     * OnGetDeviceLocation with cookie 7 removes this callback. Because it is not a location
     * callback, nothing is called.
     */
    public void setGetAvSDKSigInfoResultCallback(int cookId, TDAppsdk.IGetAvSDKSigInfoResultCallback callback) {
        callbacks.put(cookId, callback);
    }

    public void setGetDeviceLocationCallback(int cookId, TDAppsdk.IGetDeviceLocationCallback callback) {
        callbacks.put(cookId, callback);
    }

    public void setSetDeviceLocationCallback(int cookId, TDAppsdk.ISetDeviceLocationCallback callback) {
        callbacks.put(cookId, callback);
    }

    public void setQueryAppCurEnvTypeCallback(int cookId, TDAppsdk.IQueryAppCurEnvTypeCallback callback) {
        callbacks.put(cookId, callback);
    }

    public void setSetAppEnvCallback(int cookId, TDAppsdk.ISetAppEnvCallback callback) {
        callbacks.put(cookId, callback);
    }

    public void setCommonRequestCallback(int cookId, TDAppsdk.ICommonRequestCallback callback) {
        callbacks.put(cookId, callback);
    }

    /**
     * There is no zero or null check here, unlike most cookie registrations.
     * onDelFeedsRecordResult takes the entry out before posting.
     */
    public void addDelFeedsCallback(int cookId, final TDAppsdk.IDelFeedsRecordCallback callback) {
        mDelFeedsRecordCallback.put(cookId, callback);
    }

    public void setUnBindCallback(final TDAppsdk.IUnBindCallback l) {
        unBindCallback = l;
    }

    public void setMultiAccountCallback(final TDAppsdk.IMultiAccountDeviceCallback l) {
        mMutliAccountDeviceCallback = l;
    }

    /**
     * Duplicates are kept. onOnlineStatus calls every stored copy, on the thread that delivers the
     * status.
     */
    public void addListener(final TDAppsdk.IOnlineStatusCallback l) {
        mOnlineStatusCallbackList.add(l);
    }

    public void removeListener(final TDAppsdk.IOnlineStatusCallback l) {
        mOnlineStatusCallbackList.remove(l);
    }

    public void addListener(final TDAppsdk.IReLoginOpenSdkListener l) {
        mReLoginOpenSDKList.add(l);
    }

    public void removeListener(final TDAppsdk.IReLoginOpenSdkListener l) {
        mReLoginOpenSDKList.remove(l);
    }

    public void addListener(final TDAppsdk.IGetValidTokenForRenewA2Listener l) {
        mGetValidTokenForRenewA2List.add(l);
    }

    public void removeListener(final TDAppsdk.IGetValidTokenForRenewA2Listener l) {
        mGetValidTokenForRenewA2List.remove(l);
    }

    public void addListener(final TDAIAudio.IOnFetchUserInfosCallback l) {
        mFetchUserInfosCallbackList.add(l);
    }

    public void removeListener(final TDAIAudio.IOnFetchUserInfosCallback l) {
        mFetchUserInfosCallbackList.remove(l);
    }

    public void addListener(final TDAppsdk.IAdminUnBindListener l) {
        mAdminUnBindCallbackList.add(l);
    }

    public void removeListener(final TDAppsdk.IAdminUnBindListener l) {
        mAdminUnBindCallbackList.remove(l);
    }

    /**
     * A device-list listener receives both server-side changes, through onServerChange, and NFC
     * changes, through onNfcChange, from the same list.
     */
    public void addListener(final TDAppsdk.IDeviceListListener l) {
        mDeviceListListenerList.add(l);
    }

    public void addListener(final TDAIAudio.IAIFeedMsgListener l) {
        mFeedMsgListenerList.add(l);
    }

    public void removeListener(final TDAIAudio.IAIFeedMsgListener l) {
        mFeedMsgListenerList.remove(l);
    }

    public void removeListener(final TDAppsdk.IDeviceListListener l) {
        mDeviceListListenerList.remove(l);
    }

    public void addListener(final TDAppsdk.IDataPointListener l) {
        mDataPointListenerList.add(l);
    }

    public void removeListener(final TDAppsdk.IDataPointListener l) {
        mDataPointListenerList.remove(l);
    }

    public void addListener(final TDAppsdk.ITextMsgListener l) {
        mTextMsgListenerList.add(l);
    }

    public void removeListener(final TDAppsdk.ITextMsgListener l) {
        mTextMsgListenerList.remove(l);
    }

    public void addListener(final TDAppsdk.IAudioMsgListener l) {
        mAudioMsgListenerList.add(l);
    }

    public void removeListener(final TDAppsdk.IAudioMsgListener l) {
        mAudioMsgListenerList.remove(l);
    }

    //文件传输
    public void addListener(final TDAppsdk.IFileTransferListener l) {
        // These listeners hear only about incoming transfers. onFTNFileInCome announces each one,
        // and progress and completion reach them only for cookies recorded as incoming.
        mFileTransferListenerList.add(l);
    }

    public void removeListener(final TDAppsdk.IFileTransferListener l) {
        mFileTransferListenerList.remove(l);
    }

    public void addListener(final TDAIAudio.IPlayStateChangeListener l) {
        mPlayStateChangeListener.add(l);
    }

    public void removeListener(final TDAIAudio.IPlayStateChangeListener l) {
        mPlayStateChangeListener.remove(l);
    }


    public void addListener(final TDAIAudio.IReceivePushDeviceQQMsgProxyListener l) {
        mReceivePushDeviceQQMsgProxyListener.add(l);
    }

    public void removeListener(final TDAIAudio.IReceivePushDeviceQQMsgProxyListener l) {
        mReceivePushDeviceQQMsgProxyListener.remove(l);
    }

    public void addListener(final TDAIAudio.IReceivePushSkillState l) {
        mReceivePushSkillStateListener.add(l);
    }

    public void removeListener(final TDAIAudio.IReceivePushSkillState l) {
        mReceivePushSkillStateListener.remove(l);
    }

    /**
     * Lets a caller withdraw a pending OTA query. Once its entry is gone, onQueryOTAUpdate for
     * that cookie finds nothing and calls no one.
     */
    public void removeListener(TDAppsdk.IQueryOTAUpdateCallback callback) {
        // the map is keyed by cookie, so drop the entries holding this callback
        mOTAUpdateCallbackList.values().remove(callback);
    }


    /**
     * The listener must not be null: OnReceiveAIPushExtendBuf calls each entry directly, without a
     * null check.
     */
    public void addListener(TDAIAudio.IAIPushExtendBufListener l) {
        mIAIPushExtendBufListener.add(l);
    }

    public void removeListener(TDAIAudio.IAIPushExtendBufListener l) {
        mIAIPushExtendBufListener.remove(l);
    }

    public void addListener(final TDAppsdk.IBinderListChangeListener l) {
        mBinderListChangeCallbackList.add(l);
    }

    public void removeListener(final TDAppsdk.IBinderListChangeListener l) {
        mBinderListChangeCallbackList.remove(l);
    }

    /**
     * Broadcasts one page of the binder list to the binder-list listeners on the main thread. The
     * emptiness check runs on the calling thread, but the list is iterated when the runnable runs,
     * so listeners added in between also get the page.
     */
    public void onFetchBinderList(final long din, final int errCode, final long seq, final int nextIdx, final long[] uinArray, final int[] isAdminArray) {
        if (mBinderListChangeCallbackList.size() > 0) {
            QLog.e(TAG, 2, "not find binder list change listener");
            post(new Runnable() {
                @Override
                public void run() {
                    // Entries are called without a null check, so null must not be added to this
                    // list.
                    for (Iterator<TDAppsdk.IBinderListChangeListener> iterator = mBinderListChangeCallbackList.iterator(); iterator.hasNext(); ) {
                        TDAppsdk.IBinderListChangeListener listener = iterator.next();
                        listener.onBinderListChange(din, errCode, seq, nextIdx, uinArray, isAdminArray);
                    }
                }
            });
        }
    }

    //登录结果回调，error_code为0表示成功
    public void onLogin(final int error_code) {
        // Only error code 0 counts as logged in. onLogin(0) sets the flag and enables heartbeats,
        // while onLogin(-1) or any other nonzero code clears it. The flag is set on the calling
        // thread before the callback is posted, so checkHearBeat sees the new state even before
        // the callback has run.
        blogined = (error_code == 0) ? true : false;
        post(new Runnable() {
            @Override
            public void run() {
                if (loginCallback != null) loginCallback.onComplete(error_code);
            }
        });
    }

    /**
     * Asks the engine for a heartbeat check only while the last login succeeded; otherwise it does
     * nothing.
     */
    public void checkHearBeat() {
        if (blogined) {
            TencentIMEngine.checkHearBeat(); // 心跳检测
        }
    }

    //renewA2回调结果
    public void OnRenewA2CB(final int error_code) {
        post(new Runnable() {
            @Override
            public void run() {
                // The renew callback stays set after it runs, so it also hears later renew results
                // until it is replaced.
                if (renewA2Callback != null) renewA2Callback.onComplete(error_code);
            }
        });
    }

    //推送设备在线状态变化
    public void onOnlineStatus(int error_code, int onlineStatus) {
        // Unlike most dispatchers this one is not posted: listeners run on the thread that calls
        // onOnlineStatus. With none registered, it only logs and returns.
        if (mOnlineStatusCallbackList.size() <= 0) {
            Log.e(TAG, "onOnlineStatus: callback not found");
            return;
        }
        Log.e(TAG, "onOnlineStatus");
        for (Iterator<TDAppsdk.IOnlineStatusCallback> iterator = mOnlineStatusCallbackList.iterator(); iterator.hasNext(); ) {
            TDAppsdk.IOnlineStatusCallback listener = iterator.next();
            if (listener != null) listener.onOnlineStatus(error_code, onlineStatus);
        }
    }

    public void onDelFeedsRecordResult(int cookie, final int errcode) {
        // The callback is removed on the calling thread before posting. The pending entry is
        // therefore cleared even when post discards the runnable because no handler is set.
        final TDAppsdk.IDelFeedsRecordCallback callback = mDelFeedsRecordCallback.remove(cookie);
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(errcode);
                }
            }
        });
    }

    public void onKickOutMsg(final String kickOutMsg) {
        post(new Runnable() {
            @Override
            public void run() {
                if (kickOutCallback != null) kickOutCallback.onKickOutMsg(kickOutMsg);
            }
        });
    }

    public void onBindLoginInfoResult(final int cookId, final int ret, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                // Removing first means the cookie is consumed even when the stored object is of
                // another type. The instanceof test then keeps a mismatched callback from being
                // cast and called.
                Object callback = callbacks.remove(cookId);
                if (callback != null && (callback instanceof TDAppsdk.ISetAccountInfoCallback)) {
                    ((TDAppsdk.ISetAccountInfoCallback) callback).onResult(ret, msg);
                }
            }
        });
    }

    /**
     * These parameters are not declared final but are captured by the runnable, so they must stay
     * effectively final; assigning any of them inside the method would stop the class compiling.
     */
    public void onGetBindLoginInfoResult(int cookId, int ret, int openIdType, int openId_or_id_nums,
                                         String openId_, String openId, String ACToken, String SelfRfToken) {
        post(new Runnable() {
            @Override
            public void run() {
                Object callback = callbacks.remove(cookId);
                if (callback != null && (callback instanceof TDAppsdk.IGetBindLoginInfoCallback)) {
                    ((TDAppsdk.IGetBindLoginInfoCallback) callback).onResult(ret, openIdType, openId_or_id_nums, openId_, openId, ACToken, SelfRfToken);
                }
            }
        });
    }

    public void onReceiveDiscoverSkillMsg(final String discoverSkillMsg) {
        post(new Runnable() {
            @Override
            public void run() {
                if (discoverSkillCallback != null)
                    discoverSkillCallback.onDiscoverSkillMsg(discoverSkillMsg);
            }
        });
    }

    /**
     * Calls onServerChange on every device-list listener. onNFCDeviceListChange walks the same
     * list with onNfcChange.
     */
    public void onDeviceListChange(final DeviceInfo[] devs) {
        post(new Runnable() {
            @Override
            public void run() {
                for (Iterator<TDAppsdk.IDeviceListListener> iterator = mDeviceListListenerList.iterator(); iterator.hasNext(); ) {
                    TDAppsdk.IDeviceListListener listener = iterator.next();
                    if (listener != null) {
                        listener.onServerChange(devs);
                    }
                }
            }
        });
    }

    //NFC设备列表变化回调
    public void onNFCDeviceListChange(final DeviceInfo[] devs) {
        post(new Runnable() {
            @Override
            public void run() {
                for (Iterator<TDAppsdk.IDeviceListListener> iterator = mDeviceListListenerList.iterator(); iterator.hasNext(); ) {
                    TDAppsdk.IDeviceListListener listener = iterator.next();
                    if (listener != null) {
                        listener.onNfcChange(devs);
                    }
                }
            }
        });
    }

    //解绑时回调结果
    public void onUnbind(final long sn, final int error_code) {
        // The unbind callback is kept after it runs, so a single registration hears every unbind
        // result.
        post(new Runnable() {
            @Override
            public void run() {
                if (unBindCallback != null) unBindCallback.onComplete(sn, error_code);
            }
        });
    }

    //多账号绑定设备回调
    public void onMultiAccountDeviceList(final int emptyPage, final int error_code) {
        // The two values are handed on unchanged, in the same order, to the single multi-account
        // callback.
        post(new Runnable() {
            @Override
            public void run() {
                if (mMutliAccountDeviceCallback != null)
                    mMutliAccountDeviceCallback.onComplete(emptyPage, error_code);
            }
        });
    }

    //数据点发送文件传输进度回调
    public void onSendDPMsgFileTransferProgress(final long cookie, final long send, final long total) {
        post(new Runnable() {
            @Override
            public void run() {
                // Progress is routed through the send map with get, so the entry survives and
                // progress can fire many times before onSendDPMsgComplete. Only callbacks that are
                // also an IFileMsgSendCallback receive it.
                TDAppsdk.IMsgSendCallback tmp = mSendDPMsgCallbackList.get(cookie);
                if (tmp != null) {
                    if (tmp instanceof TDAppsdk.IFileMsgSendCallback) {
                        ((TDAppsdk.IFileMsgSendCallback) tmp).onFileTransferProgress(cookie, send, total);
                    }
                }
            }
        });
    }

    //收到数据点平台应答回调
    public void onSendDPMsgAck(final long cookie, final long sn, final DataPoint[] dataPoints) {
        post(new Runnable() {
            @Override
            public void run() {
                // The ack looks in the ack map, which is filled only for sends registered with
                // needAck. A send without needAck gets no onAck at all.
                TDAppsdk.IMsgSendCallback tmp = mAckDPMsgCallbackList.get(cookie);
                if (tmp != null) {
                    if (tmp instanceof TDAppsdk.IDataPointSendCallback) {
                        //转换数据点
                        ((TDAppsdk.IDataPointSendCallback) tmp).onAck(cookie, sn, InnerTypeConvertUtil.convert(dataPoints));
                        // The ack entry is removed only inside this branch, so it goes only when
                        // the callback is an IDataPointSendCallback.
                        mAckDPMsgCallbackList.remove(cookie);
                    }
                }
            }
        });
    }

    public void onSendDPMsgComplete(final long cookie, final int ret) {
        post(new Runnable() {
            @Override
            public void run() {
                // Completion clears only the send-map entry. A needAck send keeps its ack-map
                // entry until onSendDPMsgAck arrives, so completion and ack can come in either
                // order.
                TDAppsdk.IMsgSendCallback tmp = mSendDPMsgCallbackList.get(cookie);
                if (tmp != null) {
                    tmp.onComplete(cookie, ret);
                    mSendDPMsgCallbackList.remove(cookie);
                }
            }
        });
    }

    /**
     * Registers a data-point send. For example, onSendDPMsg(42, true, cb) stores cb under 42 in
     * both the send and ack maps, onSendDPMsg(42, false, cb) stores it only in the send map, and
     * cookie 0 or a null callback stores nothing. An existing entry for the cookie is logged and
     * then overwritten.
     */
    public void onSendDPMsg(long cookie, boolean needAck, TDAppsdk.IMsgSendCallback callback) {
        if (mSendDPMsgCallbackList.get(cookie) != null) {
            Log.e(TAG, "a msg already exist in message map, cooke:" + cookie);
        }
        if (callback != null && cookie != 0) {
            mSendDPMsgCallbackList.put(cookie, callback);
            if (needAck) {
                mAckDPMsgCallbackList.put(cookie, callback);
            }
        }
    }

    //修改好友资料完成回调
    public void onEditFriendInfoComplete(final long cookie, final int error_code, final String errorMsg, final long sn) {
        post(new Runnable() {
            @Override
            public void run() {
                // The callback is looked up before it is called and removed after it returns. If
                // it throws, the entry stays in the map. Most get-then-remove result methods in
                // this class share this order.
                TDAppsdk.IEditFriendInfoCallback tmp = mEditFriendInfoCallbackList.get(cookie);
                if (tmp != null) {
                    tmp.onEditFriendInfo(error_code, errorMsg, sn);
                    mEditFriendInfoCallbackList.remove(cookie);
                }
            }
        });
    }

    /**
     * Same register-or-overwrite rule as onSendDPMsg: a zero cookie and a null callback are
     * skipped, and a clash is logged, then replaced.
     */
    public void onEditFriendInfo(long cookie, TDAppsdk.IEditFriendInfoCallback callback) {
        if (mEditFriendInfoCallbackList.get(cookie) != null) {
            Log.e(TAG, "a msg already exist in message map, cooke:" + cookie);
        }
        if (callback != null && cookie != 0) {
            mEditFriendInfoCallbackList.put(cookie, callback);
        }
    }


    //获取qq音乐key回调
    public void onGetQQMusicKeyComplete(final long cookie, final int errcode, final String errorMsg, final long qqConfNum, final String qqConfKey) {
        post(new Runnable() {
            @Override
            public void run() {
                // The configuration number and key are passed through untouched. The entry is
                // removed only once the callback has returned.
                TDAppsdk.IGetQQMusicKeyCallback tmp = mGetQQMusicKeyCallbackList.get(cookie);
                if (tmp != null) {
                    tmp.onGetQQMusicKey(errcode, errorMsg, qqConfNum, qqConfKey);
                    mGetQQMusicKeyCallbackList.remove(cookie);
                }
            }
        });
    }

    /**
     * Registration for the key request whose result comes back through onGetQQMusicKeyComplete
     * with the same long cookie.
     */
    public void onGetQQMusicKey(long cookie, TDAppsdk.IGetQQMusicKeyCallback callback) {
        if (mGetQQMusicKeyCallbackList.get(cookie) != null) {
            Log.e(TAG, "a msg already exist in message map, cooke:" + cookie);
        }
        if (callback != null && cookie != 0) {
            mGetQQMusicKeyCallbackList.put(cookie, callback);
        }
    }

    //获取音乐配置回调
    public void onGetPidMusicConfComplete(final long cookie, final int errcode, final String errorMsg, final TXMusicConfInfo[] infos) {
        post(new Runnable() {
            @Override
            public void run() {
                TDAppsdk.IGetPidMusicConfCallback tmp = mGetPidMusicConfCallbackList.get(cookie);
                if (tmp != null) {
                    // Copies the array into a fresh list. A null or empty array yields an empty
                    // list rather than null, so the callback can iterate without a null check.
                    ArrayList<TXMusicConfInfo> list = new ArrayList<>();
                    if (infos != null && infos.length > 0) {
                        for (int i = 0; i < infos.length; i++) {
                            list.add(infos[i]);
                        }
                    }
                    tmp.onGetPidMusicConf(errcode, errorMsg, list);
                    mGetPidMusicConfCallbackList.remove(cookie);
                }
            }
        });
    }

    public void onUploadLogs(final long cookie, final int error_code, final String errorMsg) {
        post(new Runnable() {
            @Override
            public void run() {
                // Removes and fetches in one step, so a second result with the same cookie finds
                // nothing and is dropped.
                TDAppsdk.IOnUploadLogsCallback tmp = mOnUploadLogsList.remove(cookie);
                if (tmp != null) {
                    tmp.onResult(error_code, errorMsg);
                }
            }
        });
    }

    public void onUploadLogToUls(final int cookie, final int error_code, final String errorMsg) {
        // Runs synchronously on the calling thread, unlike onUploadLogs, and removes the entry
        // before calling it.
        TDAppsdk.IOnUploadLogToUlsCallback tmp = mOnUploadLogToUlsCallback.remove(cookie);
        if (tmp != null) {
            tmp.onResult(error_code, errorMsg);
        }
    }

    /**
     * This overload registers rather than delivers. The two onUploadLogs methods differ only by
     * parameter list: a long cookie with a callback, versus a cookie, a code and a message.
     */
    public void onUploadLogs(final long cookie, final TDAppsdk.IOnUploadLogsCallback callback) {
        if (mOnUploadLogsList.get(cookie) != null) {
            Log.e(TAG, "a msg already exist in mOnUploadLogsList map, cooke:" + cookie);
        }
        if (callback != null && cookie != 0) {
            mOnUploadLogsList.put(cookie, callback);
        }
    }

    public void onUploadMiniFile(final long cookie, final int error_code, final String fileKey) {
        post(new Runnable() {
            @Override
            public void run() {
                // The upload callback does not receive fileKey itself, but the string that
                // TencentIMEngine.genDownloadMiniFileUrl builds from it and a fixed constant.
                TDAppsdk.IOnUploadMiniFileCallback tmp = mOnUploadMiniFileList.remove(cookie);
                if (tmp != null) {
                    tmp.onResult(error_code, TencentIMEngine.genDownloadMiniFileUrl(fileKey, 2251));
                }
                // A download's result carries the downloaded file's path.
                TDAppsdk.IMsgFileDownloadCallback download = mMsgFileDownloadList.remove(cookie);
                // The same result also completes a pending download under this cookie and passes
                // fileKey unchanged. A cookie present in both maps fires both callbacks.
                if (download != null) {
                    download.onComplete(cookie, error_code, fileKey);
                }
            }
        });
    }

    /**
     * Follows the same cookie and null rules as the other registrations. The entry is consumed by
     * the long-cookie onUploadMiniFile result method.
     */
    public void onUploadMiniFile(final long cookie, final TDAppsdk.IOnUploadMiniFileCallback callback) {
        if (mOnUploadMiniFileList.get(cookie) != null) {
            Log.e(TAG, "a msg already exist in mOnUploadLogsList map, cooke:" + cookie);
        }
        if (callback != null && cookie != 0) {
            mOnUploadMiniFileList.put(cookie, callback);
        }
    }

    /**
     * Stored without the zero or null checks that the other registrations use, so a null callback
     * makes put throw NullPointerException. The entry is read by onMiniFileTransferProgress and
     * consumed by onUploadMiniFile.
     */
    public void onDownloadMsgFile(final long cookie, final TDAppsdk.IMsgFileDownloadCallback callback) {
        mMsgFileDownloadList.put(cookie, callback);
    }

    public void onMiniFileTransferProgress(final long cookie, final long transferred, final long total) {
        post(new Runnable() {
            @Override
            public void run() {
                // Progress uses get, leaving the entry in place for further progress and for the
                // final result.
                TDAppsdk.IMsgFileDownloadCallback tmp = mMsgFileDownloadList.get(cookie);
                if (tmp != null) {
                    tmp.onFileTransferProgress(cookie, transferred, total);
                }
            }
        });
    }

    public void onGetPidMusicConf(long cookie, TDAppsdk.IGetPidMusicConfCallback callback) {
        if (mGetPidMusicConfCallbackList.get(cookie) != null) {
            Log.e(TAG, "a msg already exist in message map, cooke:" + cookie);
        }
        if (callback != null && cookie != 0) {
            mGetPidMusicConfCallbackList.put(cookie, callback);
        }
    }

    //获取代接QQ列表回调
    public void onGetProxyQQListComplete(final long cookie, final int errcode, final String errorMsg, final int proxyQQState, final int brief_first_idx,
                                         final TXNewAIAudioFriendInfo[] friends, final TXNewAIAudioFriendInfo[] ill_friends) {
        post(new Runnable() {
            @Override
            public void run() {
                TDAppsdk.IGetProxyQQListCallback tmp = mGetProxyQQListCallbackList.get(cookie);
                if (tmp != null) {
                    // Each array becomes its own list, which is empty when the array is null or
                    // empty. The callback then gets the state, the start index and both lists, in
                    // that order.
                    ArrayList<TXNewAIAudioFriendInfo> list1 = new ArrayList<>();
                    if (friends != null && friends.length > 0) {
                        for (int i = 0; i < friends.length; i++) {
                            list1.add(friends[i]);
                        }
                    }
                    ArrayList<TXNewAIAudioFriendInfo> list2 = new ArrayList<>();
                    if (ill_friends != null && ill_friends.length > 0) {
                        for (int i = 0; i < ill_friends.length; i++) {
                            list2.add(ill_friends[i]);
                        }
                    }
                    tmp.onGetProxyQQList(errcode, errorMsg, proxyQQState, brief_first_idx, list1, list2);
                    mGetProxyQQListCallbackList.remove(cookie);
                }
            }
        });
    }

    public void onGetProxyQQList(long cookie, TDAppsdk.IGetProxyQQListCallback callback) {
        if (mGetProxyQQListCallbackList.get(cookie) != null) {
            Log.e(TAG, "a msg already exist in message map, cooke:" + cookie);
        }
        if (callback != null && cookie != 0) {
            mGetProxyQQListCallbackList.put(cookie, callback);
        }
    }

    //设置代接QQ状态回调
    public void onSetProxyQQStateComplete(final long cookie, final int errcode, final String errorMsg) {
        post(new Runnable() {
            @Override
            public void run() {
                // Set-switch results are one-shot: the entry is removed after the callback
                // returns, so a repeated result with the same cookie is ignored.
                TDAppsdk.ISetProxySwitchStateCallback tmp = mSetProxyQQSwitchStateCBList.get(cookie);
                if (tmp != null) {
                    tmp.onSetProxySwitchResult(errcode, errorMsg);
                    mSetProxyQQSwitchStateCBList.remove(cookie);
                }
            }
        });
    }

    /**
     * Registers the set-switch request under its long cookie. A clash is logged and replaced, and
     * cookie 0 or null is skipped.
     */
    public void onSetProxySwitchState(long cookie, TDAppsdk.ISetProxySwitchStateCallback callback) {
        if (mSetProxyQQSwitchStateCBList.get(cookie) != null) {
            Log.e(TAG, "a msg already exist in message map, cooke:" + cookie);
        }
        if (callback != null && cookie != 0) {
            mSetProxyQQSwitchStateCBList.put(cookie, callback);
        }
    }

    //查询设备代接是否打开
    public void onGetProxyQQState(long cookie, TDAppsdk.IGetProxySwitchStateCallback callback) {
        // Registration for the state query whose result arrives through onGetProxyQQStateComplete.
        if (mGetProxyQQSwitchStateCBList.get(cookie) != null) {
            Log.e(TAG, "a msg already exist in message map, cooke:" + cookie);
        }
        if (callback != null && cookie != 0) {
            mGetProxyQQSwitchStateCBList.put(cookie, callback);
        }
    }

    public void onGetProxyQQStateComplete(final long cookie, final int errcode, final int proxystate, final String errorMsg) {
        // Not posted: the callback runs on the thread that reports the result. The arguments are
        // handed on as proxystate, errcode, errorMsg, which differs from the parameter order here.
        TDAppsdk.IGetProxySwitchStateCallback tmp = mGetProxyQQSwitchStateCBList.get(cookie);
        if (tmp != null) {
            tmp.onGetProxySwitchResult(proxystate, errcode, errorMsg);
            mGetProxyQQSwitchStateCBList.remove(cookie);
        }
    }

    //File传输使用ConcurrentHashMap存储回调结构体

    public void onSendFileTo(long cookie, TDAppsdk.IFileMsgSendCallback callback) {
        // Outgoing file sends. A clash is logged, then replaced, and cookie 0 or a null callback
        // is skipped.
        if (mSendFileToCallbackList.get(cookie) != null) {
            Log.e(TAG, "a msg already exist in message map, cooke:" + cookie);
        }
        if (callback != null && cookie != 0) {
            mSendFileToCallbackList.put(cookie, callback);
        }
    }

    //File传输发送进度回调
    public void onFTNFileTransferProgress(final long cookie, final long send, final long total) {
        post(new Runnable() {
            @Override
            public void run() {
                // Outgoing sends take priority. If the cookie has a send callback, only that
                // callback gets the progress. Otherwise the event reaches the transfer listeners,
                // but only when onFTNFileInCome recorded the cookie as incoming; progress for any
                // other cookie is dropped.
                TDAppsdk.IFileMsgSendCallback tmp = mSendFileToCallbackList.get(cookie);
                if (tmp != null) {
                    tmp.onFileTransferProgress(cookie, send, total);
                } else {
                    if (isIncomeFTNCookie(cookie)) {
                        for (Iterator<TDAppsdk.IFileTransferListener> iterator = mFileTransferListenerList.iterator(); iterator.hasNext(); ) {
                            TDAppsdk.IFileTransferListener listener = iterator.next();
                            if (listener != null) {
                                listener.onFileTransferProgress(cookie, send, total);
                            }
                        }
                    }
                }
            }
        });
    }

    public void onFTNFileComplete(final long cookie, final int error, final String extraMsg) {
        post(new Runnable() {
            @Override
            public void run() {
                // The two branches are checked independently, so a cookie that is both an outgoing
                // send and recorded as incoming notifies both sides.
                TDAppsdk.IFileMsgSendCallback tmp = mSendFileToCallbackList.get(cookie);
                if (tmp != null) {
                    tmp.onComplete(cookie, error);
                    mSendFileToCallbackList.remove(cookie);
                }
                if (isIncomeFTNCookie(cookie)) {
                    for (Iterator<TDAppsdk.IFileTransferListener> iterator = mFileTransferListenerList.iterator(); iterator.hasNext(); ) {
                        TDAppsdk.IFileTransferListener listener = iterator.next();
                        if (listener != null) {
                            listener.onComplete(cookie, error, extraMsg);
                        }
                    }
                    // cookie is a long, which cannot widen to int, so it is boxed and
                    // remove(Object) is called. This deletes the value rather than an index, one
                    // occurrence per call.
                    mIncomeFTNCookieList.remove(cookie);
                }
            }
        });
    }

    /**
     * Cookies of incoming transfers, added by onFTNFileInCome and removed by onFTNFileComplete. It
     * is read and written only inside posted runnables, so every access happens on the handler's
     * main-looper thread.
     */
    private List<Long> mIncomeFTNCookieList = new ArrayList<>();

    private boolean isIncomeFTNCookie(long cookie) {
        return mIncomeFTNCookieList.contains(cookie);
    }

    public void onFTNFileInCome(final long cookie, final long clientID, final byte[] serviceExtra, final String chatMsg) {
        // The cookie is recorded inside the same runnable, before listeners are told. Progress and
        // completion posted after this event are therefore routed to the listeners.
        post(new Runnable() {
            @Override
            public void run() {
                //加入传入的文件传输cookie
                ListenerHelper.this.mIncomeFTNCookieList.add(cookie);
                for (Iterator<TDAppsdk.IFileTransferListener> iterator = mFileTransferListenerList.iterator(); iterator.hasNext(); ) {
                    TDAppsdk.IFileTransferListener listener = iterator.next();
                    if (listener != null) {
                        listener.onFileInCome(cookie, clientID, serviceExtra, chatMsg);
                    }
                }
            }
        });
    }

    /**
     * Broadcast dispatchers from here on follow one shape: post, then walk the list when the
     * runnable runs and skip null entries.
     */
    public void onReceiveTextMsg(final long call, final String content) {
        post(new Runnable() {
            @Override
            public void run() {
                for (Iterator<TDAppsdk.ITextMsgListener> iterator = mTextMsgListenerList.iterator(); iterator.hasNext(); ) {
                    TDAppsdk.ITextMsgListener listener = iterator.next();
                    if (listener != null) {
                        listener.onReceive(call, content);
                    }
                }
            }
        });
    }

    public void onReceiveAudioMsg(final long call, final StructMsg.AudioStructMsg struct, final FileDownloadInfo fileDownloadInfo) {
        post(new Runnable() {
            @Override
            public void run() {
                for (Iterator<TDAppsdk.IAudioMsgListener> iterator = mAudioMsgListenerList.iterator(); iterator.hasNext(); ) {
                    TDAppsdk.IAudioMsgListener listener = iterator.next();
                    if (listener != null) {
                        listener.onReceive(call, struct, fileDownloadInfo);
                    }
                }
            }
        });
    }

    public void onReceiveFeedMsg(final AIFeedInfo[] items) {
        post(new Runnable() {
            @Override
            public void run() {
                for (Iterator<TDAIAudio.IAIFeedMsgListener> iterator = mFeedMsgListenerList.iterator(); iterator.hasNext(); ) {
                    TDAIAudio.IAIFeedMsgListener listener = iterator.next();
                    if (listener != null) {
                        listener.onReceive(items);
                    }
                }
            }
        });
    }

    /**
     * Delivers the appsdk DataPoint exactly as received. Only the ack path converts the engine's
     * DataPoint array.
     */
    public void onReceiveDPMsg(final long call, final com.tencent.device.appsdk.DataPoint dps) {
        post(new Runnable() {
            @Override
            public void run() {
                for (Iterator<TDAppsdk.IDataPointListener> iterator = mDataPointListenerList.iterator(); iterator.hasNext(); ) {
                    TDAppsdk.IDataPointListener listener = iterator.next();
                    if (listener != null) {
                        listener.onReceive(call, dps);
                    }
                }
            }
        });
    }

    /**
     * Registers a play-list request. Each audio registration below has its own map, so the same
     * cookie may be pending in several maps at once without conflict.
     */
    public void onGetPlayListCallback(int cookie, TDAIAudio.IGetPlayListCallback callback) {
        if (mGetPlayListCallback.get(cookie) != null) {
            Log.e(TAG, "onGetPlayList a msg already exist in message map, cooke:" + cookie);
        }
        if (callback != null && cookie != 0) {
            mGetPlayListCallback.put(cookie, callback);
        }
    }

    public void onPlayCallback(int cookie, TDAIAudio.IPlayCallback callback) {
        if (mPlayCallback.get(cookie) != null) {
            Log.e(TAG, "onGetPlayList a msg already exist in message map, cooke:" + cookie);
        }
        if (callback != null && cookie != 0) {
            mPlayCallback.put(cookie, callback);
        }
    }

    public void onSetSendCommonControlCallback(int cookie, TDAIAudio.ISendCommonContrlCmdCallback callback) {
        if (mSendCommonControlCallback.get(cookie) != null) {
            Log.e(TAG, "onGetPlayList a msg already exist in message map, cooke:" + cookie);
        }
        if (callback != null && cookie != 0) {
            mSendCommonControlCallback.put(cookie, callback);
        }
    }

    public void onSetGetPlayInfoCallback(int cookie, TDAIAudio.IGetPlayInfoCallback callback) {
        if (mGetPlayInfoCallback.get(cookie) != null) {
            Log.e(TAG, "onGetPlayInfo a msg already exist in message map, cooke:" + cookie);
        }
        if (callback != null && cookie != 0) {
            mGetPlayInfoCallback.put(cookie, callback);
        }
    }

    public void onGetPlayListResult(final int cookie, final int ret, final String message, final TXAIAudioPlayInfo[] playInfo, final boolean all) {
        post(new Runnable() {
            @Override
            public void run() {
                // get, call, then remove: a callback that throws stays registered under its
                // cookie.
                TDAIAudio.IGetPlayListCallback callback = mGetPlayListCallback.get(cookie);
                if (callback != null) {
                    callback.onResult(ret, message, playInfo, all);
                    mGetPlayListCallback.remove(cookie);
                }
            }
        });
    }

    public void onPlayResult(final int cookie, final int ret, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                TDAIAudio.IPlayCallback callback = mPlayCallback.get(cookie);
                if (callback != null) {
                    callback.onResult(ret, msg);
                    mPlayCallback.remove(cookie);
                }
            }
        });
    }

    public void onSetSendCommonControlResult(final int cookie, final int ret, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                TDAIAudio.ISendCommonContrlCmdCallback callback = mSendCommonControlCallback.get(cookie);
                if (callback != null) {
                    callback.onResult(ret, msg);
                    mSendCommonControlCallback.remove(cookie);
                }
            }
        });
    }

    public void onPlayStatusChange(final long sn, final TXAINewAudioPlayState playState, final TXAIAudioPlayInfo playInfo) {
        post(new Runnable() {
            @Override
            public void run() {
                for (Iterator<TDAIAudio.IPlayStateChangeListener> iterator = mPlayStateChangeListener.iterator(); iterator.hasNext(); ) {
                    TDAIAudio.IPlayStateChangeListener listener = iterator.next();
                    // The listener's third argument is taken from playState.playID, so playState
                    // must not be null while listeners are registered.
                    if (listener != null) listener.onChange(sn, playState, playState.playID);
                }
            }
        });
    }

    /**
     * Registers a voice-command request. A clash is logged and replaced, and cookie 0 or null is
     * skipped.
     */
    public void addSendAIVocCmdCallback(int cookie, final TDAppsdk.ISendAIVocCmdCallback callback) {
        if (mSendAIVocCmdCallbackList.get(cookie) != null) {
            Log.e(TAG, "addSendAIVocCmdCallback has already a cookie: " + cookie);
        }
        if (cookie != 0 && callback != null) {
            mSendAIVocCmdCallbackList.put(cookie, callback);
        }
    }


    /**
     * Unlike addSendAIVocCmdCallback, this does not log a clash; a repeated cookie silently
     * replaces the earlier callback.
     */
    public void addUploadLogToUlsCallback(int cookie, final TDAppsdk.IOnUploadLogToUlsCallback callback) {
        if (cookie != 0 && callback != null) {
            mOnUploadLogToUlsCallback.put(cookie, callback);
        }
    }

    public void onSendAIVocCmdResult(final int cookie, final int sn, final int ret, final String msg, final String controlMsg) {
        post(new Runnable() {
            @Override
            public void run() {
                // The entry is removed only after the callback returns, and only if one was found
                // for the cookie.
                TDAppsdk.ISendAIVocCmdCallback callback = mSendAIVocCmdCallbackList.get(cookie);
                if (callback != null) {
                    // Called as (seq, ret, type, key, answer) by the engine, so the callback gets
                    // the return code, the command type, the key and the answer.
                    callback.onResult(sn, ret, msg, controlMsg);
                    mSendAIVocCmdCallbackList.remove(cookie);
                }
            }
        });
    }


    /**
     * Not posted: listeners run on the thread that reports the proxy change.
     */
    public void OnReceivePushDeviceQQMsgProxy(long sn, int type) {
        for (Iterator<TDAIAudio.IReceivePushDeviceQQMsgProxyListener> iterator = mReceivePushDeviceQQMsgProxyListener.iterator(); iterator.hasNext(); ) {
            TDAIAudio.IReceivePushDeviceQQMsgProxyListener listener = iterator.next();
            if (listener != null) {
                listener.onDeviceQQMsgProxyChange(sn, type);
            }
        }
    }

    /**
     * Also synchronous, and it hands each listener the skill id, name and error code unchanged.
     */
    public void OnReceivePushSkillState(long sn, String skillId, String skillName, int errCode) {
        for (Iterator<TDAIAudio.IReceivePushSkillState> iterator = mReceivePushSkillStateListener.iterator(); iterator.hasNext(); ) {
            TDAIAudio.IReceivePushSkillState listener = iterator.next();
            if (listener != null) {
                listener.onChange(sn, skillId, skillName, errCode);
            }
        }
    }

    /**
     * Registration for the set request whose result arrives through onSetName2UinResult.
     */
    public void onSetName2Uin(int cookId, TDAppsdk.ISetName2UinCallback callback) {
        if (mSetName2UinCallbackList.get(cookId) != null) {
            Log.e(TAG, "onSetName2UinResult has already a cookie: " + cookId);
        }
        if (cookId != 0 && callback != null) {
            mSetName2UinCallbackList.put(cookId, callback);
        }
    }

    /**
     * Callbacks added here are one-shot and matched by no cookie. onGetName2UinList calls all of
     * them and then clears the list, so each must be added again before the next request.
     */
    public void addName2UinCallback(TDAIAudio.IGetName2UinListCallback callback) {
        mGetName2UinCallbackList.add(callback);
    }

    public void onSetName2UinResult(int cookId, final int retCode) {
        post(new Runnable() {
            @Override
            public void run() {
                TDAppsdk.ISetName2UinCallback callback = mSetName2UinCallbackList.get(cookId);
                if (callback != null) {
                    callback.onResult(retCode);
                    mSetName2UinCallbackList.remove(cookId);
                }
            }
        });
    }

    public void onGetRefreshRecvQQFriendList(int cookId, final int retCode) {
        post(new Runnable() {
            @Override
            public void run() {
                TDAppsdk.IRefreshRecvQQFriendListCallback callback = mRefreshRecvQQFriend.get(cookId);
                if (callback != null) {
                    callback.onResult(retCode);
                    mRefreshRecvQQFriend.remove(cookId);
                }
            }
        });
    }

    public void refreshRecvQQFriendList(int cookId, final TDAppsdk.IRefreshRecvQQFriendListCallback callback) {
        if (mRefreshRecvQQFriend.get(cookId) != null) {
            Log.e(TAG, "refreshRecvQQFriendList has already a cookie: " + cookId);
        }
        if (cookId != 0 && callback != null) {
            mRefreshRecvQQFriend.put(cookId, callback);
        }
    }

    /**
     * The emptiness check runs now, but the list is read and cleared when the runnable runs. For
     * example, with callbacks A and B added, one result calls A then B and empties the list; a
     * callback added before the runnable runs is called and cleared too.
     */
    public void onGetName2UinList(final int cookId, final int retCode, final HashMap<String, AIAudioEngine.NameUinBindInfo> bindlist) {
        if (mGetName2UinCallbackList.size() <= 0) {
            Log.w(TAG, "onGetName2UinList: callback not found");
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (Iterator<TDAIAudio.IGetName2UinListCallback> iterator = mGetName2UinCallbackList.iterator(); iterator.hasNext(); ) {
                    TDAIAudio.IGetName2UinListCallback callback = iterator.next();
                    // There is no null check in this loop, so null must not be added to this list.
                    callback.onResult(retCode, bindlist);
                }
                // Clearing after the loop is what makes these callbacks one-shot.
                mGetName2UinCallbackList.clear();
            }
        });
    }

    /**
     * Checks for listeners on the calling thread, then delivers to the current list on the main
     * thread.
     */
    public void onAdminUnBind(long sn, final int retCode, String remark) {
        if (mAdminUnBindCallbackList.size() <= 0) {
            Log.w(TAG, "mAdminUnBindCallbackList: callback not found");
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (Iterator<TDAppsdk.IAdminUnBindListener> iterator = mAdminUnBindCallbackList.iterator(); iterator.hasNext(); ) {
                    TDAppsdk.IAdminUnBindListener listener = iterator.next();
                    if (listener != null) listener.onAdminUnBind(sn, retCode, remark);
                }
            }
        });
    }


    public void onEditAlarmResult(int cookId, final int errCode, final String errorMsg, final long sn, final long timeStamp, final int op) {
        post(new Runnable() {
            @Override
            public void run() {
                // The callback is left in the map after it runs, so any later edit result with the
                // same cookie calls it again.
                TDAIAudio.IOnEditAlarmCallback callback = mEditAlarmCallback.get(cookId);
                if (callback != null) {
                    callback.onResult(errCode, errorMsg, sn, timeStamp, op);
                }
            }
        });
    }

    public void onGetAlarmList(int cookId, final int errCode, final long sn, final ArrayList<TXNewAIAudioAlarmInfo> alarmArrayList) {
        post(new Runnable() {
            @Override
            public void run() {
                // As with edit results, the entry is not removed, so repeated list results for one
                // cookie all reach the same callback.
                TDAIAudio.IOnGetAlarmListCallback callback = mGetAlarmListCallback.get(cookId);
                if (callback != null) {
                    callback.onResult(errCode, sn, alarmArrayList);
                }
            }
        });

    }

    /**
     * Posted broadcast with no arguments. An empty list is logged and returns before anything is
     * posted.
     */
    public void onGetReLoginOpenEvent() {
        if (mReLoginOpenSDKList.size() <= 0) {
            Log.w(TAG, "onGetReLoginOpenEvent: callback not found");
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (Iterator<TDAppsdk.IReLoginOpenSdkListener> iterator = mReLoginOpenSDKList.iterator(); iterator.hasNext(); ) {
                    TDAppsdk.IReLoginOpenSdkListener listener = iterator.next();
                    if (listener != null) {
                        listener.onReLoginOpenSdk();
                    }
                }
            }
        });
    }

    /**
     * Not posted: listeners run on the calling thread, one after another, before this method
     * returns.
     */
    public void onGetValidTokenForRenewA2() {
        if (mGetValidTokenForRenewA2List.size() <= 0) {
            Log.w(TAG, "mGetValidTokenForRenewA2List: callback not found");
            return;
        }
        for (Iterator<TDAppsdk.IGetValidTokenForRenewA2Listener> iterator = mGetValidTokenForRenewA2List.iterator(); iterator.hasNext(); ) {
            TDAppsdk.IGetValidTokenForRenewA2Listener listener = iterator.next();
            if (listener != null) {
                listener.onGetValidToken();
            }
        }
    }

    /**
     * The user-info map is handed to every callback as the same object.
     */
    public void onFetchUserInfos(final long DIN, final HashMap<Long, AIAudioEngine.UserInfo> userInfos) {
        if (mFetchUserInfosCallbackList.size() <= 0) {
            Log.w(TAG, "onFetchUserInfos: callback not found");
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (Iterator<TDAIAudio.IOnFetchUserInfosCallback> iterator = mFetchUserInfosCallbackList.iterator(); iterator.hasNext(); ) {
                    TDAIAudio.IOnFetchUserInfosCallback callback = iterator.next();
                    if (callback != null) callback.onResult(DIN, userInfos);
                }
            }
        });
    }

    /**
     * Feed fetch results are one-shot per cookie and removed after the callback returns.
     */
    public void onGetFeedList(int cookId, final int errCode, final int leftNum, final long customeId, final AIFeedInfo[] feedInfo) {
        post(new Runnable() {
            @Override
            public void run() {
                TDAIAudio.IAIFetchFeedMsgCallback callback = fetchFeedMsgCallbackConcurrentHashMap.get(cookId);
                if (callback != null) {
                    callback.onResult(errCode, leftNum, customeId, feedInfo);
                    fetchFeedMsgCallbackConcurrentHashMap.remove(cookId);
                }
            }
        });
    }

    /**
     * No zero or null check here; a null callback makes put throw NullPointerException.
     */
    public void addCallback(int cookId, TDAIAudio.IAIFetchFeedMsgCallback callback) {
        fetchFeedMsgCallbackConcurrentHashMap.put(cookId, callback);
    }


    public void onSetGetPlayInfoResult(final int cookie, final int errCode, final String errorMsg, final TXAIAudioPlayInfo playInfo) {
        post(new Runnable() {
            @Override
            public void run() {
                TDAIAudio.IGetPlayInfoCallback callback = mGetPlayInfoCallback.get(cookie);
                if (callback != null) {
                    callback.onResult(errCode, errorMsg, playInfo);
                    mGetPlayInfoCallback.remove(cookie);
                }
            }
        });
    }


    public void onAddDeviceUserInfo(int cookie, final int errCode, final long ustId, final String errorMsg) {
        post(new Runnable() {
            @Override
            public void run() {
                TDAIAudio.IAddDeviceUserInfoCallback callback = mAddDeviceUserInfoCallback.get(cookie);
                if (callback != null) {
                    // The callback receives errorMsg before ustId, a different order from these
                    // parameters. The edit and delete results below do the same.
                    callback.onResult(errCode, errorMsg, ustId);
                    mAddDeviceUserInfoCallback.remove(cookie);
                }
            }
        });
    }

    public void onEditDeviceUserInfo(int cookie, final int errCode, final long ustId, final String errorMsg) {
        post(new Runnable() {
            @Override
            public void run() {
                TDAIAudio.IEditDeviceUserInfoCallback callback = mEditDeviceUserInfoCallback.get(cookie);
                if (callback != null) {
                    callback.onResult(errCode, errorMsg, ustId);
                    mEditDeviceUserInfoCallback.remove(cookie);
                }
            }
        });
    }

    public void onDeleteDeviceUserInfo(int cookie, final int errCode, final long ustId, final String errorMsg) {
        post(new Runnable() {
            @Override
            public void run() {
                TDAIAudio.IDeleteDeviceUserInfoCallback callback = mDeleteDeviceUserInfoCallback.get(cookie);
                if (callback != null) {
                    callback.onResult(errCode, errorMsg, ustId);
                    mDeleteDeviceUserInfoCallback.remove(cookie);
                }
            }
        });
    }

    public void onGetDeviceUserInfoList(int cookie, final int errCode, final long ustId, final String errorMsg, final TXAIAudioDeviceUserInfo[] userInfoList) {
        post(new Runnable() {
            @Override
            public void run() {
                TDAIAudio.IGetDeviceUserInfoCallback callback = mGetDeviceUserInfoCallback.get(cookie);
                if (callback != null) {
                    // Unlike the music-config and proxy lists, a null array is passed on as a null
                    // list, so the callback must handle null. An empty array gives an empty list.
                    ArrayList<TXAIAudioDeviceUserInfo> arrayList = null;
                    if (userInfoList != null) {
                        int count = userInfoList.length;
                        arrayList = new ArrayList<>(count);
                        for (TXAIAudioDeviceUserInfo info : userInfoList) {
                            arrayList.add(info);
                        }
                    }
                    callback.onResult(errCode, errorMsg, ustId, arrayList);
                    mGetDeviceUserInfoCallback.remove(cookie);
                }
            }
        });
    }

    //获取联系人回调结构体
    public void onGetFriendList(int cookId, final int errCode, final String errorMsg, final TXNewAIAudioFriendInfo[] friendList, final int nextStartIdx) {
        post(new Runnable() {
            @Override
            public void run() {
                TDAppsdk.IGetFriendListCallback callback = mGetFriendListCallback.get(cookId);
                if (callback != null) {
                    // Same null-versus-empty rule as onGetDeviceUserInfoList; nextStartIdx is
                    // forwarded untouched for paging.
                    ArrayList<TXNewAIAudioFriendInfo> arrayList = null;
                    if (friendList != null) {
                        int count = friendList.length;
                        arrayList = new ArrayList<>(count);
                        for (TXNewAIAudioFriendInfo friend : friendList) {
                            arrayList.add(friend);
                        }
                    }
                    callback.onResult(errCode, errorMsg, arrayList, nextStartIdx);
                    mGetFriendListCallback.remove(cookId);
                }
            }
        });
    }

    public void onGetExtendInfo(int cookId, final int errCode, final String errorMsg, final long sn, final TXAIExtendInfo extendInfo) {
        post(new Runnable() {
            @Override
            public void run() {
                TDAIAudio.IGetExtendInfoCallback callback = mGetExtendInfoCallback.get(cookId);
                if (callback != null) {
                    callback.onResult(errCode, errorMsg, sn, extendInfo);
                    mGetExtendInfoCallback.remove(cookId);
                }
            }
        });
    }


    /**
     * The device-user registrations below share one rule: a clash is logged and replaced, and
     * cookie 0 or null is skipped.
     */
    public void onAddDeviceUserInfoCallback(int cookId, TDAIAudio.IAddDeviceUserInfoCallback callback) {
        if (mAddDeviceUserInfoCallback.get(cookId) != null) {
            Log.e(TAG, "onAddDeviceUserInfo a msg already exist in message map, cooke:" + cookId);
        }
        if (callback != null && cookId != 0) {
            mAddDeviceUserInfoCallback.put(cookId, callback);
        }
    }

    public void onEditDeviceUserInfoCallback(int cookId, TDAIAudio.IEditDeviceUserInfoCallback callback) {
        if (mEditDeviceUserInfoCallback.get(cookId) != null) {
            Log.e(TAG, "onEditDeviceUserInfo a msg already exist in message map, cooke:" + cookId);
        }
        if (callback != null && cookId != 0) {
            mEditDeviceUserInfoCallback.put(cookId, callback);
        }
    }

    public void onDeleteDeviceUserInfoCallback(int cookId, TDAIAudio.IDeleteDeviceUserInfoCallback callback) {
        if (mDeleteDeviceUserInfoCallback.get(cookId) != null) {
            Log.e(TAG, "onDeleteDeviceUserInfo a msg already exist in message map, cooke:" + cookId);
        }
        if (callback != null && cookId != 0) {
            mDeleteDeviceUserInfoCallback.put(cookId, callback);
        }
    }

    public void onGetDeviceUserInfoCallback(int cookId, TDAIAudio.IGetDeviceUserInfoCallback callback) {
        if (mGetDeviceUserInfoCallback.get(cookId) != null) {
            Log.e(TAG, "onGetDeviceUserInfo a msg already exist in message map, cooke:" + cookId);
        }
        if (callback != null && cookId != 0) {
            mGetDeviceUserInfoCallback.put(cookId, callback);
        }
    }

    public void OnGetFriendListCallback(int cookId, TDAppsdk.IGetFriendListCallback callback) {
        if (mGetFriendListCallback.get(cookId) != null) {
            Log.e(TAG, "OnGetContactList a msg already exist in message map, cooke:" + cookId);
        }
        if (callback != null && cookId != 0) {
            mGetFriendListCallback.put(cookId, callback);
        }
    }

    public void onGetExtendInfoCallback(int cookId, TDAIAudio.IGetExtendInfoCallback callback) {
        if (mGetExtendInfoCallback.get(cookId) != null) {
            Log.e(TAG, "onGetExtendInfoCallback a msg already exist in message map, cooke:" + cookId);
        }
        if (callback != null && cookId != 0) {
            mGetExtendInfoCallback.put(cookId, callback);
        }
    }

    public void onGetAlarmListCallback(int cookId, TDAIAudio.IOnGetAlarmListCallback callback) {
        if (mGetAlarmListCallback.get(cookId) != null) {
            Log.e(TAG, "onGetAlarmListCallback a msg already exist in message map, cooke:" + cookId);
        }
        if (callback != null && cookId != 0) {
            mGetAlarmListCallback.put(cookId, callback);
        }
    }

    public void onEditAlarmListCallback(int cookId, TDAIAudio.IOnEditAlarmCallback callback) {
        if (mEditAlarmCallback.get(cookId) != null) {
            Log.e(TAG, "onEditAlarmListCallback a msg already exist in message map, cooke:" + cookId);
        }
        if (callback != null && cookId != 0) {
            mEditAlarmCallback.put(cookId, callback);
        }
    }

    /**
     * The stored callback is consumed by onOpPlayListItemsCallback under the same cookie.
     */
    public void onDeletePlayListItemsCallback(int cookId, TDAIAudio.IOnDeletePlayListItemsCallback callback) {
        if (mDeletePlayListItemsCallback.get(cookId) != null) {
            Log.e(TAG, "onEditAlarmListCallback a msg already exist in message map, cooke:" + cookId);
        }
        if (callback != null && cookId != 0) {
            mDeletePlayListItemsCallback.put(cookId, callback);
        }
    }


    public void onSendC2CMsgResultCallback(int cookId, TDAIAudio.ISendC2CMsgResultCallback callback) {
        if (mSendC2CMsgResultCallback.get(cookId) != null) {
            Log.e(TAG, "ISendC2CMsgResultCallback is already exist, cookie: " + cookId);
        }
        if (callback != null && cookId != 0) {
            mSendC2CMsgResultCallback.put(cookId, callback);
        }
    }

    /**
     * The entry is taken out before the callback is called, and only the ids array is passed to
     * it.
     */
    public void onOpPlayListItemsCallback(int errCode, final int cookId, final String[] ids) {
        post(new Runnable() {
            @Override
            public void run() {
                TDAIAudio.IOnDeletePlayListItemsCallback callback = mDeletePlayListItemsCallback.remove(cookId);
                if (callback != null) {
                    callback.onResult(ids);
                }
            }
        });
    }

    public void onSendC2CMsgResult(final int cookid, final int errCode) {
        post(new Runnable() {
            @Override
            public void run() {
                TDAIAudio.ISendC2CMsgResultCallback callback = mSendC2CMsgResultCallback.remove(cookid);
                if (callback != null) {
                    callback.onResult(errCode);
                }
            }
        });
    }


    /**
     * The callback comes before the cookie in this signature. A null callback or zero cookie
     * returns without the duplicate warning other registrations log, and an existing entry is
     * replaced silently.
     */
    public void onQueryOTAUpdateCallback(TDAppsdk.IQueryOTAUpdateCallback callback, int cookie) {
        if (callback == null || cookie == 0) {
            return;
        }
        QLog.d(TAG, 2, "onQueryOTAUpdateCallback put");
        mOTAUpdateCallbackList.put(cookie, callback);
    }

    public void onQueryOTAUpdate(final int errCode,
                                 final int appid,
                                 final String dev_type,
                                 final int need_update,
                                 final String title,
                                 final String ota_desc,//更新描述
                                 final String tip,
                                 final int target_version,
                                 final long pkg_size,
                                 final int cookie,
                                 final String url)
    {
        post(new Runnable() {
            @Override
            public void run() {
                // Removed before logging, so the logged size counts the queries still pending
                // after this one.
                TDAppsdk.IQueryOTAUpdateCallback callback = mOTAUpdateCallbackList.remove(cookie);
                QLog.d(TAG, 2, "IQueryOTAUpdateCallback cb : " + callback + ", mOTAUpdateCallbackList size :" + mOTAUpdateCallbackList.size());
                if (callback != null) {
                    callback.onResult(errCode, appid, dev_type, need_update, title, ota_desc, tip, target_version, pkg_size, url);
                }
            }
        });
    }

    /**
     * Single slot, not cleared after a result, so one callback hears every remark result until it
     * is replaced. Delivery is synchronous.
     */
    public void onSetRemarkCallback(TDAppsdk.ISetRemarkCallback callback) {
        this.mSetRemarkCallBack = callback;
    }

    public void onSetRemarkResult(int error_code) {
        if (mSetRemarkCallBack != null) {
            mSetRemarkCallBack.onResult(error_code);
        }
    }

    /**
     * Synchronous broadcast that passes the same buffer array to every listener, so a listener
     * that modifies it changes what later listeners see.
     */
    public void OnReceiveAIPushExtendBuf(byte[] buf) {
        for (Iterator<TDAIAudio.IAIPushExtendBufListener> iterator = mIAIPushExtendBufListener.iterator(); iterator.hasNext(); ) {
            TDAIAudio.IAIPushExtendBufListener listener = iterator.next();
            listener.onReceive(buf);
        }
    }

    public void OnGetDeviceShareToken(final int err, final int cookid, final int expireTime, final String token) {
        post(new Runnable() {
            @Override
            public void run() {
                // Same remove-then-instanceof pattern as onBindLoginInfoResult, applied to the
                // share token.
                Object callback = callbacks.remove(cookid);
                if (callback != null && (callback instanceof TDAppsdk.IGetDeviceShareTokenCallback)) {
                    ((TDAppsdk.IGetDeviceShareTokenCallback) callback).onGetDeviceShareTokenCallback(err, expireTime, token);
                }
            }
        });
    }

    public void OnAuthRequestResult(final long sn, final int ret, final String authRequestResultMsg) {
        post(new Runnable() {
            @Override
            public void run() {
                // One-shot: the callback is cleared after its first result, so
                // setAuthRequestResultCallback must be called again before the next request.
                if (authRequestResultCallback != null) {
                    authRequestResultCallback.authRequestResult(sn, ret, authRequestResultMsg);
                    authRequestResultCallback = null;
                }
            }
        });
    }

    public void OnAuthConfirmResult(final long sn, final long uin, final int ret) {
        post(new Runnable() {
            @Override
            public void run() {
                // Also one-shot, and cleared on the main thread after it runs.
                if (authConfirmResultCallback != null) {
                    authConfirmResultCallback.authConfirmResult(sn, uin, ret);
                    authConfirmResultCallback = null;
                }
            }
        });
    }

    public void OnGetAvSDKSigInfo(int cookid, final int ret, final int expireTime, final String sigInfo) {
        post(new Runnable() {
            @Override
            public void run() {
                Object callback = callbacks.remove(cookid);
                if (callback != null && (callback instanceof TDAppsdk.IGetAvSDKSigInfoResultCallback)) {
                    ((TDAppsdk.IGetAvSDKSigInfoResultCallback) callback).getAvSDKSigInfoResult(ret, expireTime, sigInfo);
                }
            }
        });
    }

    public void OnGetImSigInfo(int cookid, int ret, String sigInfo) {
        post(new Runnable() {
            @Override
            public void run() {
                // Uses the dedicated IM signature map with get then remove, not the shared
                // callbacks map.
                TDAppsdk.IOnGetImUserSigCallback callback = onGetImUserSigCallback.get(cookid);
                if (callback != null) {
                    callback.OnGetImUserSigInfo(ret, sigInfo);
                    onGetImUserSigCallback.remove(cookid);
                }
            }
        });
    }

    public void OnGetDeviceLocation(int cookid, final int ret, final long uin, final String poiName, final String poiAddress, final String latitude, final String longitude) {
        post(new Runnable() {
            @Override
            public void run() {
                // A cookie whose stored object is not a location getter is still consumed here.
                Object callback = callbacks.remove(cookid);
                if (callback != null && (callback instanceof TDAppsdk.IGetDeviceLocationCallback)) {
                    ((TDAppsdk.IGetDeviceLocationCallback) callback).onResult(ret, uin, poiName, poiAddress, latitude, longitude);
                }
            }
        });
    }

    public void OnSetDeviceLocation(int cookid, final int ret, final long uin) {
        post(new Runnable() {
            @Override
            public void run() {
                Object callback = callbacks.remove(cookid);
                if (callback != null && (callback instanceof TDAppsdk.ISetDeviceLocationCallback)) {
                    ((TDAppsdk.ISetDeviceLocationCallback) callback).onResult(ret, uin);
                }
            }
        });
    }

    public void OnQueryEnvTypeResult(int cookid, final int ret, final int envType) {
        post(new Runnable() {
            @Override
            public void run() {
                Object callback = callbacks.remove(cookid);
                if (callback != null && (callback instanceof TDAppsdk.IQueryAppCurEnvTypeCallback)) {
                    ((TDAppsdk.IQueryAppCurEnvTypeCallback) callback).onResult(ret, envType);
                }
            }
        });
    }

    public void OnSetAppEnvResult(int cookid, final int ret) {
        post(new Runnable() {
            @Override
            public void run() {
                Object callback = callbacks.remove(cookid);
                if (callback != null && (callback instanceof TDAppsdk.ISetAppEnvCallback)) {
                    ((TDAppsdk.ISetAppEnvCallback) callback).onResult(ret);
                }
            }
        });
    }

    public void OnCommonRequestResult(int cookid, final int ret) {
        post(new Runnable() {
            @Override
            public void run() {
                Object callback = callbacks.remove(cookid);
                if (callback != null && (callback instanceof TDAppsdk.ICommonRequestCallback)) {
                    ((TDAppsdk.ICommonRequestCallback) callback).onResult(ret);
                }
            }
        });
    }

    public void onGetRefreshShortConnectionToken(int errCode) {
        // Synchronous, and the callback is kept for later token refreshes.
        if (connectionTokenCallback != null) connectionTokenCallback.onConnectionTokenCallback(errCode);
    }

    public void setConnectionTokenCallback(TDAppsdk.IShortConnectionTokenCallback callback) {
        this.connectionTokenCallback = callback;
    }

    public void setBindQQMusicInfoCallback(final TDAppsdk.IBindQQMusicInfoCallback l) {
        bindQQMusicInfoCallback = l;
    }

    /**
     * Synchronous delivery to the last callback set; it is not cleared afterwards.
     */
    public void onBindQQMusicInfoCallback(int resultType, int errCode, String errMsg) {
        if (bindQQMusicInfoCallback != null)
            bindQQMusicInfoCallback.onBindQQMusicInfoCallback(resultType, errCode, errMsg);
    }


    /**
     * Appends to the back of the queue, so this caller is served after all those already waiting.
     */
    public void addGetBindQQMusicInfoCallback(TDAppsdk.IGetBindQQMusicInfoCallback callback){
        mGetBindQQMusicInfoCallbackList.add(callback);
    }

    /**
     * Removes the first entry equal to the callback, moving every later entry one place forward in
     * the queue.
     */
    public void removeGetBindQQMusicInfoCallback(TDAppsdk.IGetBindQQMusicInfoCallback callback){
        mGetBindQQMusicInfoCallbackList.remove(callback);
    }


    public void onGetBindQQMusicInfoCallback(boolean isBind, String musicUnionNickName, String musicUnionKey, String nickName, String userLogo, String userId, boolean musicVipState, String musicVipNum, String musicOtherVipState) {
        // Takes the oldest queued callback. For example, add A then B: the first result calls A,
        // the second calls B, and a third finds the queue empty and is dropped.
        TDAppsdk.IGetBindQQMusicInfoCallback callback = mGetBindQQMusicInfoCallbackList.isEmpty() ? null : mGetBindQQMusicInfoCallbackList.remove(0);
        if (callback != null)
            callback.onGetBindQQMusicInfoCallback(isBind, musicUnionNickName, musicUnionKey, nickName, userLogo, userId, musicVipState, musicVipNum, musicOtherVipState);
    }

    public void setUserCancellationCallback(TDAppsdk.IUserCancellationCallback l) {
        mUserCancellationCallback = l;
    }

    /**
     * Synchronous, and the callback stays set for later results.
     */
    public void onUserCancellationCallback(int errcode, int msgno, String msg) {
        if (mUserCancellationCallback != null)
            mUserCancellationCallback.onUserCancellationCallback(errcode, msgno, msg);
    }

    public void setGetQQMusicLoginStatusQrCodeCallback(TDAppsdk.IGetQQMusicLoginStatusQrCode l) {
        mGetQQMusicLoginStatusQrCodeCallback = l;
    }

    /**
     * Synchronous, handing every QR-code field on unchanged.
     */
    public void onGetQQMusicLoginStatusQrCode(int errcode, int expiredtime, String qrcodeurl, String qrcodetoken, String qrsig) {
        if (mGetQQMusicLoginStatusQrCodeCallback != null)
            mGetQQMusicLoginStatusQrCodeCallback.onGetQQMusicLoginStatusQrCode(errcode, expiredtime, qrcodeurl, qrcodetoken, qrsig);
    }

    public void setQQMusicLoginQrcodeAuthPollCallback(TDAppsdk.IQQMusicLoginQrcodeAuthPoll l) {
        mOnQQMusicLoginQrcodeAuthPoll = l;
    }

    public void onQQMusicLoginQrcodeAuthPoll(int iRet, int status, String uin, String accessToken, String refreshToken,
                                             long expireTime, String nickName){
        // Synchronous delivery of each poll result to the last callback set.
        if (mOnQQMusicLoginQrcodeAuthPoll != null)
            mOnQQMusicLoginQrcodeAuthPoll.onQQMusicLoginQrcodeAuthPoll(iRet, status, uin, accessToken, refreshToken, expireTime, nickName);
    }

}
