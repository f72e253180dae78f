/*
 * Static entry point for talking to smart-speaker devices: feed messages, playback, play lists,
 * voice-print users, alarms and common control commands. Listener registrations are forwarded to
 * the ListenerHelper singleton. Each request method passes its arguments to TencentIMEngine, which
 * returns a request id. An id of 0 means the request was not sent, and the method then calls the
 * callback at once with error code -1. Otherwise the id and callback are handed to ListenerHelper,
 * which keeps the callback for the reply to that id.
 */
package com.tencent.device.appsdk;

import android.text.TextUtils;

import com.tencent.device.JNICallCenter.AIAudioEngine;
import com.tencent.device.JNICallCenter.TencentIMEngine;
import com.tencent.device.appsdk.utils.ListenerHelper;
import com.tencent.device.info.TXAIAudioDeviceUserInfo;
import com.tencent.device.info.TXAIAudioPlayInfo;
import com.tencent.device.info.TXAIExtendInfo;
import com.tencent.device.info.TXAINewAudioPlayState;
import com.tencent.device.info.TXNewAIAudioAlarmInfo;
import com.tencent.mobileqq.utils.QLog;

import java.util.ArrayList;
import java.util.HashMap;

public class TDAIAudio {
    private static final String TAG = "TDAIAudio";
    /**
     * Operation codes passed as the first argument of TencentIMEngine.editAlarm. addAlarm uses 1,
     * updateAlarm uses 2 and deleteAlarm uses 3.
     */
    private static final int TYPE_ADD = 1;
    private static final int TYPE_MODIFY = 2;
    private static final int TYPE_DELETE = 3;

    /**
     * Every register and unregister method below forwards to the same ListenerHelper.addListener
     * or removeListener, whatever the listener's interface type.
     */
    public static void registerFetchUserInfosCallback(IOnFetchUserInfosCallback callback) {//声纹信息变更
        ListenerHelper.getInstance().addListener(callback);
    }

    public static void unRegisterFetchUserInfosCallback(IOnFetchUserInfosCallback callback) {
        ListenerHelper.getInstance().removeListener(callback);
    }

    public static void registerFeedMsgListener(IAIFeedMsgListener listener) {//新消息
        ListenerHelper.getInstance().addListener(listener);
    }

    public static void unRegisterFeedMsgListener(IAIFeedMsgListener listener) {
        ListenerHelper.getInstance().removeListener(listener);
    }

    public static void registerPlayStateChangeListener(IPlayStateChangeListener listener) {
        ListenerHelper.getInstance().addListener(listener);
    }

    public static void registerReceivePushDeviceQQMsgProxyListener(IReceivePushDeviceQQMsgProxyListener listener) {
        ListenerHelper.getInstance().addListener(listener);
    }

    public static void registerRecPushSkillStateListener(IReceivePushSkillState listener) {
        ListenerHelper.getInstance().addListener(listener);
    }

    public static void unRegisterRecPushSkillStateListener(IReceivePushSkillState listener) {
        ListenerHelper.getInstance().removeListener(listener);
    }

    public static void registerAIPushExtendBufListener(IAIPushExtendBufListener listener) {
        ListenerHelper.getInstance().addListener(listener);
    }

    public static void unRegisterAIPushExtendBufListener(IAIPushExtendBufListener listener) {
        ListenerHelper.getInstance().removeListener(listener);
    }

    public static void unRegisterPlayStateChangeListener(IPlayStateChangeListener listener) {
        ListenerHelper.getInstance().removeListener(listener);
    }

    public static void unRegisterReceivePushDeviceQQMsgProxyListener(IReceivePushDeviceQQMsgProxyListener listener) {
        ListenerHelper.getInstance().removeListener(listener);
    }

    /**
     * The callback is used on the failure path without a null check, so callers must pass one. On
     * a send failure it receives -1, zero counts and a null message array, on the calling thread.
     */
    public static void fetchFeedList(long din, long timeStamp, int count, int state,
                                     TDAIAudio.IAIFetchFeedMsgCallback callback) {
        //拉取消息
        int requestId = TencentIMEngine.fetchFeedList(din, timeStamp, count, state);
        if (requestId == 0) {
            callback.onResult(-1, 0, 0, null);
            return;
        }

        ListenerHelper.getInstance().addCallback(requestId, callback);
    }

    /**
     * listType must be 1, 2 or 3. Any other value is only logged, and the callback is never
     * called. A null sdkTarget is replaced by a fresh state whose appName is "音乐", and a null
     * targetId becomes "", so the engine always gets non-null values.
     */
    public static void getPlayList(long din, int listType, String targetId, TXAINewAudioPlayState sdkTarget,
                                   boolean isReportReuslt, IGetPlayListCallback callback) {
        //获取播放列表
        if (listType < 1 || listType > 3) {
            QLog.e(TAG, 2, "getPlayList type is invalid.");
            return;
        }
        if (sdkTarget == null) {
            sdkTarget = new TXAINewAudioPlayState();
            sdkTarget.appName = "音乐";
        }
        if (targetId == null) {
            targetId = "";
        }
        int requestId = TencentIMEngine.getPlayList(din, listType, targetId, sdkTarget, isReportReuslt);
        if (requestId == 0) {
            callback.onResult(-1, "send request fail", null, false);
            return;
        }
        ListenerHelper.getInstance().onGetPlayListCallback(requestId, callback);
    }

    /**
     * Accepts only type 1 to 3, then forwards with mode fixed to 1. An out-of-range type is logged
     * and the callback is not called.
     */
    public static void play(long deviceDin, int type, TXAIAudioPlayInfo playInfo,
                            TXAINewAudioPlayState sdkTarget, IPlayCallback callback) {
        if (type < 1 || type > 3) {
            QLog.e(TAG, 2, "play type is invalid.");
            return;
        }
        play(deviceDin, 1, type, playInfo, sdkTarget, callback);
    }

    /**
     * playInfo must be non-null and carry a non-empty playId or url; for example, playId "" with
     * url "a" is accepted. Rejected input is only logged, with no callback. Unlike getPlayList, a
     * null sdkTarget is replaced by a default state without setting appName. A send failure is
     * reported only when a callback was given.
     */
    public static void play(long deviceDin, int mode, int type, TXAIAudioPlayInfo playInfo,
                            TXAINewAudioPlayState sdkTarget, IPlayCallback callback) {
        if (playInfo == null || (TextUtils.isEmpty(playInfo.playId) && TextUtils.isEmpty(playInfo.url))) {
            QLog.e(TAG, 2, "play playInfo is invalid.");
            return;
        }
        if (sdkTarget == null) {
            sdkTarget = new TXAINewAudioPlayState();
        }
        int reqId = TencentIMEngine.play(deviceDin, mode, type, playInfo, sdkTarget);
        if (reqId == 0 && callback != null) {
            callback.onResult(-1, "send play request fail");
            return;
        }
        ListenerHelper.getInstance().onPlayCallback(reqId, callback);
    }

    /**
     * Requires the same playInfo check as the single-item play. A null or empty playIds list
     * returns silently, with no callback and no log. The list is copied into a String array of the
     * same size for the engine.
     */
    public static void play(long deviceDin, ArrayList<String> playIds, int mode, int type,
                            TXAIAudioPlayInfo playInfo, TXAINewAudioPlayState sdkTarget, IPlayCallback callback) {
        //播放歌曲列表
        if (playInfo == null || (TextUtils.isEmpty(playInfo.playId) && TextUtils.isEmpty(playInfo.url))) {
            QLog.e(TAG, 2, "play playInfo is invalid.");
            return;
        }

        if (playIds == null || playIds.size() == 0) {
            return;
        }

        if (sdkTarget == null) {
            sdkTarget = new TXAINewAudioPlayState();
        }
        int requestId = TencentIMEngine.playwithIdList(deviceDin, playIds.toArray(new String[playIds.size()]), mode
                , type, playInfo, sdkTarget);
        if (requestId == 0 && callback != null) {
            callback.onResult(-1, "send play request fail");
            return;
        }
        ListenerHelper.getInstance().onPlayCallback(requestId, callback);
    }

    /**
     * Maps the command code to its intent text through TDDef.COMMON_CMD.intentMap. A code with no
     * entry gives null text, so the request is logged and dropped without a callback. The default
     * target is filled in before the speech string is built. With it, speech is "通用控制/音乐". A
     * caller-supplied target with a null appName yields "通用控制/null".
     */
    public static void sendCommonControlCmd(long deviceDin, int commondCmd, TXAINewAudioPlayState sdkTarget, ISendCommonContrlCmdCallback listener) {
        String text = TDDef.COMMON_CMD.intentMap.get(commondCmd);
        if (sdkTarget == null) {
            sdkTarget = new TXAINewAudioPlayState();
            sdkTarget.appName = "音乐";
        }
        String speech = String.format("通用控制/%s", sdkTarget.appName);
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(speech)) {
            QLog.e(TAG, 2, "sendCommonControlCmd cmd is invalid.");
            return;
        }
        int reqId = TencentIMEngine.sendCommonContrlCMD(deviceDin, 0, speech, 0, text, sdkTarget);
        if (reqId == 0 && listener != null) {
            listener.onResult(-1, "send common control command fail");
            return;
        }
        ListenerHelper.getInstance().onSetSendCommonControlCallback(reqId, listener);
    }

    /**
     * The callback is required, because it is called directly when the id is 0. On that path it
     * gets -1, "get playinfo fail" and a null info.
     */
    public static void getPlayInfo(long deviceDin, String playId, String musicQuality, String appName,
                                   IGetPlayInfoCallback callback) {
        //获取音乐信息
        int requestId = TencentIMEngine.getPlayInfoWithDin(deviceDin, playId, musicQuality, appName);
        if (requestId == 0) {
            callback.onResult(-1, "get playinfo fail", null);
            return;
        }

        ListenerHelper.getInstance().onSetGetPlayInfoCallback(requestId, callback);
    }

    /**
     * On a send failure the listener gets -1, the same deviceDin and a null info. The listener
     * must be non-null.
     */
    public static void getExtendInfo(long deviceDin, String appId, String intentName, byte[] buf, IGetExtendInfoCallback listener) {
        //获取扩展信息
        int requestId = TencentIMEngine.getExtendInfo(deviceDin, appId, intentName, buf);
        if (requestId == 0) {
            listener.onResult(-1, "get extend info fail", deviceDin, null);
            return;
        }

        ListenerHelper.getInstance().onGetExtendInfoCallback(requestId, listener);
    }

    /**
     * The add, edit and delete user-info methods follow one pattern. Each is a single engine call
     * with the user info passed through as given. A failure reports -1 with the deviceDin, and
     * success registers the listener under its own ListenerHelper method. In all three the
     * listener must be non-null.
     */
    public static void addDeviceUserInfo(long deviceDin, TXAIAudioDeviceUserInfo userInfo,
                                         IAddDeviceUserInfoCallback listener) {
        //设置 声纹用户信息
        int requestId = TencentIMEngine.addDeviceUserInfo(deviceDin, userInfo);
        if (requestId == 0) {
            listener.onResult(-1, "add device user info fail", deviceDin);
            return;
        }

        ListenerHelper.getInstance().onAddDeviceUserInfoCallback(requestId, listener);
    }

    public static void editDeviceUserInfo(long deviceDin, TXAIAudioDeviceUserInfo userInfo,
                                          IEditDeviceUserInfoCallback listener) {
        //编辑 声纹用户信息
        int requestId = TencentIMEngine.editDeviceUserInfo(deviceDin, userInfo);
        if (requestId == 0) {
            listener.onResult(-1, "edit device user info fail", deviceDin);
            return;
        }

        ListenerHelper.getInstance().onEditDeviceUserInfoCallback(requestId, listener);
    }

    public static void deleteDeviceUserInfo(long deviceDin, TXAIAudioDeviceUserInfo userInfo,
                                            IDeleteDeviceUserInfoCallback listener) {
        //删除 声纹用户信息
        int requestId = TencentIMEngine.deleteDeviceUserInfo(deviceDin, userInfo);
        if (requestId == 0) {
            listener.onResult(-1, "delete device user info fail", deviceDin);
            return;
        }

        ListenerHelper.getInstance().onDeleteDeviceUserInfoCallback(requestId, listener);
    }

    /**
     * On a send failure the listener gets -1 and a null list, so handlers must accept null.
     */
    public static void getDeviceUserInfoList(long deviceDin, IGetDeviceUserInfoCallback listener) {
        //读取 声纹用户信息
        int requestId = TencentIMEngine.getDeviceUserInfoList(deviceDin);
        if (requestId == 0) {
            listener.onResult(-1, "get device user info fail", deviceDin, null);
            return;
        }

        ListenerHelper.getInstance().onGetDeviceUserInfoCallback(requestId, listener);
    }

    /**
     * A deviceDin of 0 skips the engine entirely. The listener gets error code 0 with a null list,
     * so a success code here can still come with no list.
     */
    public static void getAlarmList(long deviceDin, IOnGetAlarmListCallback listener) {
        if (deviceDin == 0) {
            listener.onResult(0, deviceDin, null);
            return;
        }
        int requestId = TencentIMEngine.getAlarmList(deviceDin);
        if (requestId == 0) {
            listener.onResult(-1, deviceDin, null);
            return;
        }

        ListenerHelper.getInstance().onGetAlarmListCallback(requestId, listener);

    }

    /**
     * A null alarmInfo returns with no callback. A send failure reports key -1 and packageid -1.
     * All three alarm methods share editAlarm and onEditAlarmListCallback and differ only in the
     * operation code.
     */
    public static void addAlarm(long deviceDin, TXNewAIAudioAlarmInfo alarmInfo,
                                IOnEditAlarmCallback listener) {
        if (alarmInfo == null) {
            return;
        }
        int requestId = TencentIMEngine.editAlarm(TYPE_ADD, deviceDin, alarmInfo);
        if (requestId == 0) {
            listener.onResult(-1, "add alarm fail", deviceDin, -1, -1);
            return;
        }

        ListenerHelper.getInstance().onEditAlarmListCallback(requestId, listener);
    }

    /**
     * Same flow as addAlarm with operation code 3. A null alarmInfo is ignored without a callback.
     */
    public static void deleteAlarm(long deviceDin, TXNewAIAudioAlarmInfo alarmInfo,
                                   IOnEditAlarmCallback listener) {
        if (alarmInfo == null) {
            return;
        }
        int requestId = TencentIMEngine.editAlarm(TYPE_DELETE, deviceDin, alarmInfo);
        if (requestId == 0) {
            listener.onResult(-1, "delete alarm fail", deviceDin, -1, -1);
            return;
        }

        ListenerHelper.getInstance().onEditAlarmListCallback(requestId, listener);
    }

    /**
     * Same flow as addAlarm with operation code 2.
     */
    public static void updateAlarm(long deviceDin, TXNewAIAudioAlarmInfo alarmInfo,
                                   IOnEditAlarmCallback listener) {
        if (alarmInfo == null) {
            return;
        }
        int requestId = TencentIMEngine.editAlarm(TYPE_MODIFY, deviceDin, alarmInfo);
        if (requestId == 0) {
            listener.onResult(-1, "update alarm fail", deviceDin, -1, -1);
            return;
        }

        ListenerHelper.getInstance().onEditAlarmListCallback(requestId, listener);
    }

    /**
     * playListType must be 1 to 3 and playIds non-null and non-empty. Otherwise the call is logged
     * and dropped with no callback. The null check comes first, so playIds.length is never read
     * from a null array.
     */
    public static void deletePlayListItems(long deviceDin, int playListType, String[] playIds, IOnDeletePlayListItemsCallback listener) {
        //从播放列表删除歌曲
        if (playIds == null || playListType > 3 || playListType < 1 || playIds.length == 0) {
            QLog.e(TAG, 2, "deletePlayListItems playListType or playIds is invalid.");
            return;
        }
        int requestId = TencentIMEngine.opPlayListItems(deviceDin, 1, playListType, playIds);
        ListenerHelper.getInstance().onDeletePlayListItemsCallback(requestId, listener);
    }

    /**
     * One-way call with no callback and no result.
     */
    public static void statisticsPoint(String deviceTypeId, String eventId, String eventParam) {
        TencentIMEngine.statisticsPoint(deviceTypeId, eventId, eventParam);
    }

    /**
     * errCode -1 with null data is what the request methods above send when the engine returns
     * request id 0.
     */
    public interface IAIFetchFeedMsgCallback {
        void onResult(int errCode, int readCount, long timeStamp, AIFeedInfo[] newMsgs);
    }

    public interface IAIFeedMsgListener {
        void onReceive(AIFeedInfo[] newMsgs);
    }

    public interface IPlayStateChangeListener {
        void onChange(long din, TXAINewAudioPlayState state, String playId);
    }

    public interface IReceivePushDeviceQQMsgProxyListener {//设备代发消息变化
        void onDeviceQQMsgProxyChange(long deviceDin, int isDeviceQQMsgProxy);
    }

    public interface IReceivePushSkillState {
        void onChange(long din, String appId, String appName, int state);
    }

    public interface IAIPushExtendBufListener {
        void onReceive(byte[] extendBuf);
    }

    public interface IGetPlayListCallback {
        void onResult(int errCode, String errMsg, TXAIAudioPlayInfo[] infos, boolean hasMore);
    }

    public interface IPlayCallback {
        void onResult(int errCode, String errMsg);
    }

    /**
     * Users are keyed by a Long id inside a HashMap.
     */
    public interface IOnFetchUserInfosCallback {
        void onResult(long din, HashMap<Long, AIAudioEngine.UserInfo> users);
    }

    /**
     * On a local send failure key and packageid are both -1.
     */
    public interface IOnEditAlarmCallback {
        void onResult(int errCode, String errMsg, long deviceDin, long key, int packageid);
    }

    /**
     * alarmList may be null, both on send failure and when getAlarmList is called with deviceDin
     * 0.
     */
    public interface IOnGetAlarmListCallback {
        void onResult(int errCode, long deviceDin, ArrayList<TXNewAIAudioAlarmInfo> alarmList);
    }

    public interface IOnDeletePlayListItemsCallback {
        void onResult(String[] items);
    }

    public interface ISetName2UinCallback {
        void onResult(int errCode);
    }

    public interface IGetName2UinListCallback {
        void onResult(int errCode, HashMap<String, AIAudioEngine.NameUinBindInfo> users);
    }

    public interface ISendCommonContrlCmdCallback {
        void onResult(int errCode, String errMsg);
    }

    public interface IGetPlayInfoCallback {
        void onResult(int errCode, String errMsg, TXAIAudioPlayInfo info);
    }

    public interface IGetExtendInfoCallback {
        void onResult(int errCode, String errMsg, long deviceDin, TXAIExtendInfo info);
    }

    public interface IAddDeviceUserInfoCallback {
        void onResult(int errCode, String errMsg, long deviceDin);
    }

    public interface IEditDeviceUserInfoCallback {
        void onResult(int errCode, String errMsg, long deviceDin);
    }

    public interface IDeleteDeviceUserInfoCallback {
        void onResult(int errCode, String errMsg, long deviceDin);
    }

    public interface IGetDeviceUserInfoCallback {
        void onResult(int errCode, String errMsg, long deviceDin, ArrayList<TXAIAudioDeviceUserInfo> list);
    }

    public interface ISendC2CMsgResultCallback {
        void onResult(int errCode);
    }
}
