/*
 * Exposes the device SDK to app code as static methods. Most of them forward to TencentIMEngine
 * and hand callbacks to the ListenerHelper singleton. init must run first: it keeps the
 * application context in mContext, shares it with JNICallBackNotifyCenter and ListenerHelper, and
 * starts the engine with the cache directory. destory logs out and undoes this, and login records
 * the app id that getAppId returns. Many request methods share one shape: the engine returns a
 * sequence number or cookie, and only a value that marks success (non-zero, or above zero for
 * several calls) causes the caller's callback to be filed with ListenerHelper under that number.
 * The register/unRegister pairs instead add or remove long-lived listeners for pushed events such
 * as device list changes, data points and incoming messages.
 */
package com.tencent.device.appsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.device.JNICallCenter.AIAudioEngine;
import com.tencent.device.JNICallCenter.JNICallBackNotifyCenter;
import com.tencent.device.JNICallCenter.TencentIMEngine;
import com.tencent.device.appsdk.msg.MsgHandle;
import com.tencent.device.appsdk.utils.FileDownloadUtil;
import com.tencent.device.appsdk.utils.InnerTypeConvertUtil;
import com.tencent.device.appsdk.utils.ListenerHelper;
import com.tencent.device.appsdk.utils.VoiceLinkProcessor;
import com.tencent.device.datadef.MobileQQObject;
import com.tencent.device.datadef.ProductInfo;
import com.tencent.device.datadef.ProductNetLinkInfo;
import com.tencent.device.info.TXMusicConfInfo;
import com.tencent.device.info.TXNewAIAudioFriendInfo;
import com.tencent.mobileqq.utils.QLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AppSDK Android客户端 对外接口全部是静态方法
 */

public final class TDAppsdk
{


    /**
     * Five %s slots: getDeviceUrl fills the first four with two-character groups taken from the
     * zero-padded product id, and the last with the unpadded id.
     */
    private static final String URI_DEVICE_ICON_FORMAT = "http://cdn.example/open/device_icon/%s/%s/%s/%s/%s.png";


    /**
     * Receives every log line once handed to QLog through setLogFunction; level, tag and message
     * are passed through as QLog supplies them.
     */
    public interface ILogFunctionCallback {
        void onLog(int level,String tag,String msg);
    }

    /**
     * Application context saved by init and cleared by destory. destory uses it as its
     * "initialised" flag, and initVoiceLink passes it on, so voice link setup before init gets
     * null.
     */
    private static Context mContext = null;
    private static String  TAG      = "TDAppsdk";
    /**
     * Holds the app id as resolved by login (after the system property lookup). It is written
     * before login's rejection check, so even a rejected id is recorded here.
     */
    private static String   mAppId = null;


    public static String getAppId()
    {
    	// Returns null until login has run at least once; after destory it still returns the last
    	// id, since destory does not clear it.
    	return mAppId;
    }

    public interface IReLoginOpenSdkListener{ //通知上层SDK去自动登录
        void onReLoginOpenSdk();
    }



    public interface IRenewA2Callback {
        void onComplete(int errorCode);
    }

    /**
     * Login outcome. login calls it directly with 25 for the two rejected ids and -1 when the
     * engine refuses the request; any other result goes through the copy stored with
     * ListenerHelper.
     */
    public interface ILoginCallback{
        void onComplete(int errorCode);
    }


    /*
     @param context 上下文，内部保存了application context，用于广播通信以及其他
     @return 是否初始化成功
     */
    public static boolean init(Context context) {


        // A null context returns false before any static state is touched, so a context from an
        // earlier successful init stays in place.
        if (null == context) {
            return false;
        }
        // Only the application context is kept in the static field, so an Activity passed in is
        // not held for the life of the process.
        mContext = context.getApplicationContext();
        QLog.i(TAG, 2, "init");

        // The callback center gets the same application context, before the engine and listener
        // system are started below.
        JNICallBackNotifyCenter.setContext(mContext);


        // The engine is started with the absolute path of the app's cache directory as its working
        // location.
        TencentIMEngine.initApp(mContext.getCacheDir().getAbsolutePath());

        //初始化内部监听器系统，他会将消息分发给外部，顺便对内部模块分发消息。
        ListenerHelper.getInstance().init(mContext);

        // Always true once the context is non-null; failures inside the engine or ListenerHelper
        // are not reflected here.
        return true;

    }



    public static void setFileRecvLocation(String dir)
    {

        // Only forwards the directory; FileDownloadUtil decides how it is used for received files.
        FileDownloadUtil.setFileRecvLocation(dir);

    }



    public static void destory() {

        QLog.i(TAG,2,"unInit");

        // Calling destory before init, or twice, does nothing, because mContext is null in both
        // cases.
        if(mContext != null)
        {
            // Logs out while the listener system is still running, then drops the context, and
            // only afterwards shuts ListenerHelper down.
            logout();
            mContext = null;

            ListenerHelper.getInstance().unInit();

        }

    }

    /**
     * 登录接口，使用openid等参数登录土豆系统
     *
     * @param appId                  为此应用分配的AppId
     * @param qqOpenId               用户QQ加密过的openid
     * @param qqAccessToken          用户QQ的accesstoken，用来校验
     * @param language               appName
     * @param loginResultCallback 回调接口 ,结果回调
     * @param wordingVersion         版本号
     * @param isSandBox              是否是测试环境
     */
    public static void login(String appId, String qqOpenId, String qqAccessToken, String language,
                             ILoginCallback loginResultCallback, String wordingVersion,
                             boolean isSandBox)
    {

        // Short form: uses appId as the open-SDK app id too, and passes a null sign (turned into
        // an empty string later) with sign time 0.
        login(appId, appId, qqOpenId, qqAccessToken, null, 0, language, loginResultCallback,wordingVersion,isSandBox);

    }

    /**
     * 登录接口，使用openid等参数登录土豆系统
     *
     * @param appId                  为此应用分配的AppId
     * @param qqOpenSdkAppId         传入appId
     * @param qqOpenId               用户QQ加密过的openid
     * @param qqAccessToken          用户QQ的accesstoken，用来校验
     * @param appSign                用来校验sdk合法性
     * @param appSignTime            上述sign的时间
     * @param language               appName
     * @param loginResultCallback 回调接口 ,结果回调
     * @param wordingVersion         版本号
     * @param isSandBox              是否是测试环境
     */
    public static void login(String appId,  String qqOpenSdkAppId,
                             String qqOpenId, String qqAccessToken,
                             String appSign, int appSignTime,
                             String language, ILoginCallback loginResultCallback,
                             String wordingVersion, boolean isSandBox) {
        // 占位 app id（如 "YOUR_IM_APP_ID"）的真实数字 id 由系统属性 "tdappsdk.appid.<占位名>" 给出，
        // 未设置时沿用传入值。
        if (appId != null) {
            appId = System.getProperty("tdappsdk.appid." + appId, appId);
        }
        QLog.i(TAG, 2,"login appid:" + appId);
        // Assigned before the rejection check below, so getAppId reports the resolved id even when
        // this login is refused.
        mAppId = appId;

        // Either of these two ids ends the call at once with code 25. No callback is filed with
        // ListenerHelper and the engine is never called.
        if("222222".equals(appId) || "1300000607".equals(appId))
        {
            if( null != loginResultCallback )
            {
                loginResultCallback.onComplete(25);
            }
            return;
        }
        // The callback is filed before the engine call, so it is already in place however quickly
        // the engine reports back.
        ListenerHelper.getInstance().setLoginCallback(loginResultCallback);

        // The engine receives an empty string instead of null when no sign was given, as it is in
        // the short login overload.
        if(appSign == null)
        {
            appSign = "";
        }

        // appId must be a decimal string that fits in an int (a placeholder without its system
        // property is not), otherwise parseInt throws NumberFormatException. A null appId also throws here. qqAccessToken must not be null,
        // because getBytes is called on it. The token is passed twice: once as its default-charset
        // bytes and once as a string.
        boolean bRet = TencentIMEngine.login(Integer.parseInt(appId), 0L, qqAccessToken.getBytes(), qqOpenId, qqAccessToken, appSign, qqOpenSdkAppId, appSignTime, language, "", isSandBox);

        // A false return is a synchronous refusal and is reported here as -1. When the engine
        // accepts, nothing is called here and the result is left to the callback filed above.
        if(!bRet && null != loginResultCallback)
        {
            loginResultCallback.onComplete(-1);
        }

        return;

    }


    public interface IOnGetImUserSigCallback
    {
        void OnGetImUserSigInfo(int err, String info);
    }

    /**
     * 获取一个可以给姨妈系统呼叫的串
     * @param callback
     */
    public static void getImsig(IOnGetImUserSigCallback callback)
    {
        // The sequence number from the engine is used as the key for the callback. Unlike most
        // requests here, the callback is filed whatever the number is and even when it is null.
        int uSeq = TencentIMEngine.getImSig();
        ListenerHelper.getInstance().addGetImUserCallback( uSeq,callback );
    }








    /**
     * 注销接口
     */
    public static void logout()
    {
        QLog.i(TAG,2,"logout");
        // Only the engine session is ended; callbacks and listeners in ListenerHelper are left
        // registered.
        TencentIMEngine.logout();
        return;
    }



    /**
     * 设置联系人的信息 （权限 备注）
     * @param rqqId： 联系人的qqId
     * @param friendInfo : 联系人信息
     */
    public static int editFriendInfo(long rqqId, TXNewAIAudioFriendInfo friendInfo, final IEditFriendInfoCallback resultCallback)
    {
        // A non-zero return is treated as a request number and the callback is filed under it.
        // Zero means nothing is filed, and the caller sees the raw value either way.
        int retCode = TencentIMEngine.editFriendInfo(rqqId, friendInfo);
        if (resultCallback != null && retCode != 0) {

            ListenerHelper.getInstance().onEditFriendInfo(retCode,resultCallback);
        }
        return retCode;
    }


    /**
     * 批量设置多个联系人的信息
     * @param friendInfoList
     * @param resultCallback
     *
     *
     * @return : retCode 错误码，列表为空时返回-1
     */
    public static int editFriendInfo(ArrayList<TXNewAIAudioFriendInfo> friendInfoList, final IEditFriendInfoCallback resultCallback)
    {
        // -1 is returned for a null or empty list, and in that case the engine is never called.
        int retCode = -1;
        if(null != friendInfoList && friendInfoList.size() > 0)
        {

            // Copies the list into an array of exactly its size, since the engine takes an array;
            // the order of the list is kept.
            TXNewAIAudioFriendInfo[] friendInfoArray = friendInfoList.toArray(new TXNewAIAudioFriendInfo[friendInfoList.size()]);


            retCode = TencentIMEngine.editFriendInfos(friendInfoArray);


            // Only non-zero results get a pending callback, the same rule as the single-friend
            // overload.
            if (resultCallback != null && retCode != 0) {

                ListenerHelper.getInstance().onEditFriendInfo(retCode, resultCallback);
            }
        }
        return retCode;
    }


    public interface IEditFriendInfoCallback {
        void onEditFriendInfo(int retCode, String errInfo, long rqqId);
    }

    public interface IGetQQMusicKeyCallback {
        void onGetQQMusicKey(int retCode, String errInfo, long rqqid, String key);
    }

    /**
     * 请求qq音乐keyId 调用这个接口需要Uin和个性化id
     * @param rQqQQMusicpidId,需要对端的QQ音乐pid
     * @param rQqQQMusicUin，对端的QQ音乐uin
     * @param key, 由开发者传入的key
     * @param resultCallback 结果回调
     */
    public static int getQQMusicKey(String rQqQQMusicpidId,String rQqQQMusicUin,String key ,final IGetQQMusicKeyCallback resultCallback)
    {


        // The key is passed through as given, and the non-zero sequence number keys the callback.
        // For example, a return of 12 files the callback under 12 and returns 12.
        int nSeq = TencentIMEngine.getQQMusicKey(rQqQQMusicpidId, rQqQQMusicUin,key);
        if (resultCallback != null && nSeq != 0) {

            ListenerHelper.getInstance().onGetQQMusicKey(nSeq,resultCallback);

        }

        return nSeq;
    }


    public interface IOnUploadLogsCallback {
        void onResult(int retCode, String errInfo);
    }

    /**
     * 上传日志
     * @param feedBackId, 反馈id
     * @param desc,  用户的反馈描述
     * @param resultCallback 结果回调
     */
    public static int uploadLogs(String feedBackId,String desc,final IOnUploadLogsCallback resultCallback)
    {
        // The engine's value doubles as the request number. Zero leaves the callback unregistered
        // and is returned as is.
        int retCode = TencentIMEngine.uploadLogs(feedBackId,desc);

        if (resultCallback != null && retCode != 0) {

            ListenerHelper.getInstance().onUploadLogs(retCode,resultCallback);
        }
        return retCode;
    }

    public interface IOnUploadLogToUlsCallback
    {
        void onResult(int retCode,String data);
    }

    /**
     *
     * @param desc,  Log的描述信息
     */
    public static int uploadLogToUls(String desc,int nTag,IOnUploadLogToUlsCallback resultCallback)
    {
        // Same rule, written as nested checks: a non-zero code with a non-null callback files it
        // under that code.
        int retCode = TencentIMEngine.uploadLogToUls(desc, nTag);
        if (retCode != 0) {
            if (resultCallback != null) {
                ListenerHelper.getInstance().addUploadLogToUlsCallback(retCode, resultCallback);
            }
        }
        return retCode;

    }



    public interface IOnUploadMiniFileCallback {

        void onResult(int serviceid, String key);
    }

    public static void uploadMiniFile(String path,final IOnUploadMiniFileCallback resultCallback)
    {
        // The service id is fixed at 2251 for every upload. The long sequence number keys the
        // callback but is not returned, so callers cannot correlate it themselves.
        long nSeq = TencentIMEngine.uploadMiniFile(path,2251);  //写死2251
        if (resultCallback != null && nSeq != 0) {

            ListenerHelper.getInstance().onUploadMiniFile(nSeq,resultCallback);
        }


    }


    public interface IGetPidMusicConfCallback {
        void onGetPidMusicConf(int retCode,String errInfo,ArrayList<TXMusicConfInfo> serviceNameArray);
    }

    public static int getPidMusicConf(IGetPidMusicConfCallback resultCallback)
    {   //nSeq是请求的序列号，用于对应回调
        int nSeq =  TencentIMEngine.getPidMusicConf();

        if (resultCallback != null && nSeq != 0) {

            ListenerHelper.getInstance().onGetPidMusicConf(nSeq,resultCallback);
        }

        return nSeq;
    }


    public interface IGetProxyQQListCallback
    {
        void onGetProxyQQList(int retCode, String retInfo, int startIndex, int nCount, ArrayList<TXNewAIAudioFriendInfo> selectedQQList, ArrayList<TXNewAIAudioFriendInfo> allQQList);
    }

    /**
     * 获取哪些QQ可以使用代理
     */
    public static int getProxyQQList(int startIndex,int nCount,final IGetProxyQQListCallback resultCallback)
    {

        // Paged request starting at startIndex for nCount entries. The non-zero code keys the
        // callback that later receives both the selected and the full lists.
        int retCode = TencentIMEngine.getMsgReceiverList(startIndex, nCount);
        if (resultCallback != null && retCode != 0) {

            ListenerHelper.getInstance().onGetProxyQQList(retCode,resultCallback);
        }
        return retCode;
    }


    public interface ISetProxySwitchStateCallback
    {
        void onSetProxySwitchResult(int retCode, String errMsg);
    }

    /**
     * 设置代理开关状态
     *
     */
    public static int setProxyQQSwitchState(final int nOn,final ISetProxySwitchStateCallback resultCallback)
    {

        // nOn is passed straight to the engine as the switch value; the result doubles as the
        // callback key when non-zero.
        final int retCode = TencentIMEngine.setReceiveQQMsg(nOn);
        if (resultCallback != null && retCode != 0) {

            ListenerHelper.getInstance().onSetProxySwitchState(retCode,resultCallback);
        }

        return retCode;
    }

    public interface IGetProxySwitchStateCallback
    {
        void onGetProxySwitchResult(int nOn, int retCode, String errMsg);
    }

    public static int getProxyQQSwitchState(long uin,final IGetProxySwitchStateCallback resultCallback)
    {
        // The switch state is read through the engine's per-user extended info request for uin;
        // the callback later receives nOn with the result code.
        int retCode = TencentIMEngine.getUserExtInfo(uin);
        if (resultCallback != null && retCode != 0) {

            ListenerHelper.getInstance().onGetProxyQQState(retCode,resultCallback);
        }
        return retCode;

    }

    /**
     * 刷新用户的ticket
     *
     * @param rUtResultCallback 回调
     */


    public static void updateAppInfoThenRenewA2(String packageName ,final String appid, String qqOpenId, final IRenewA2Callback rUtResultCallback) {
        // Unlike login, a null callback is not stored here, so any callback already stored with
        // ListenerHelper is left as it was.
        if (rUtResultCallback != null) {
            ListenerHelper.getInstance().setRenewA2Callback(rUtResultCallback);
        }
        // Sends the package name, app id and open id to the engine; the renewal result arrives
        // later through the stored callback.
        TencentIMEngine.updateAppInfoThenRenewA2(packageName, appid,qqOpenId);
    }

    /**
     * 同步用户信息
     * 请求发出成功返回true，否则返回false
     *
     * @return
     */


    public interface ISetAccountInfoCallback
    {
        void onResult(int retCode, String errMsg);
    }
    /**
     * The parameter is an ISetAccountInfoCallback despite its name. It is filed only when the
     * engine returns a positive request number, and true reports that the request went out.
     */
    public static boolean setAccountInfoForSkill(final ISetAccountInfoCallback rKickOutCallback)
    {

        int nRetCode = -1;
        boolean bRet = false;

        nRetCode = TencentIMEngine.bindLoginInfo();

        // Zero and negative codes both mean failure here: nothing is filed and false is returned.
        if(nRetCode > 0)
        {
            if(rKickOutCallback != null)
            {
                ListenerHelper.getInstance().setOnBindLoginInfoCallback(nRetCode,rKickOutCallback);
            }
            bRet = true;
        }

        return bRet;

    }

    public interface IGetBindLoginInfoCallback
    {
        void onResult(int retCode,int nType,int nServiceId,String nickName, String headUrl, String local, String errMsg);
    }


    /***
     * 从服务器获取绑定的登录信息
     */
    public static boolean getBindLoginInfoFromServer(final IGetBindLoginInfoCallback rKickOutCallback)
    {

        int nRetCode = -1;
        boolean bRet = false;

        // Same positive-number rule as setAccountInfoForSkill. For example, a return of 5 files
        // the callback under 5 and yields true, while 0 yields false.
        nRetCode = TencentIMEngine.getBindLoginInfo();

        if(nRetCode > 0)
        {
            if (rKickOutCallback != null) {
                ListenerHelper.getInstance().setOnGetBindLoginInfoCallback(nRetCode,rKickOutCallback);

            }
            bRet = true;
        }

        return bRet;

    }



    public static DeviceInfo[] getServerDeviceList() {

        // Converts the engine's current server-side device list into public DeviceInfo objects on
        // each call.
        return InnerTypeConvertUtil.convert(TencentIMEngine.getServerDeviceList());

    }

    public static DeviceInfo[] getNFCDeviceList() {

        // Same conversion for the list of devices found by the nearby scan.
        return InnerTypeConvertUtil.convert(TencentIMEngine.getNFCDeviceList());
    }

    public interface IGetFriendListCallback
    {

        void onResult(int retCode,String errInfo, ArrayList<TXNewAIAudioFriendInfo> friendInfoList,int nLeft);
    }


    public static void getFriendList(int nStart,int nCount,final IGetFriendListCallback callback)
    {

        // Paged request. Neither the code nor the callback is checked here; both go to
        // ListenerHelper, which unpacks the reply.
        int retCode = TencentIMEngine.getFriendList(nStart,  nCount);
        //回调解包，写到Helper类里

        ListenerHelper.getInstance().OnGetFriendListCallback(retCode,callback);

    }

    public interface IGetDeviceUserInfoListCallback
    {
        void onResult(int retCode, String errInfo, long din, TXNewAIAudioFriendInfo[] friendInfos);
    }

    /**
     * 解绑设备接口
     *
     * @param rUnBindInfo         解绑的设备信息
     * @param resultCallback 结果回调
     * @return true 调用成功
     */
    public static boolean unBindDevice(DeviceInfo rUnBindInfo, final IUnBindCallback resultCallback) {

        // The callback is stored before the null check, so it stays registered even when this call
        // returns false without reaching the engine.
        ListenerHelper.getInstance().setUnBindCallback(resultCallback);

        if (null != rUnBindInfo) {
            // Devices are identified by serial number plus product id, not by din; the boolean
            // from the engine is returned as is.
            boolean retCode = TencentIMEngine.unBind(rUnBindInfo.serialNum, rUnBindInfo.productId);

            return retCode;
        }

        return false;
    }




    public interface IMultiAccountDeviceCallback {
        void onComplete(int errorCode,int errMsg);
    }


    /**
     * 获取多虚拟账号类型的设备列表
     */
    public static void fetchMultiAccountDevice(IMultiAccountDeviceCallback results) {
        // The callback is stored first and then the fetch is started; the engine call returns
        // nothing to report here.
        ListenerHelper.getInstance().setMultiAccountCallback(results);
        TencentIMEngine.fetchMultiAccountDeviceList();

    }

    /**
     * 被赶下线的回调
     *
     */
    public static void setKickOutCallback(IKickOutCallback kickOutCallback) {
        // Stores the handler that receives the text describing why the session was ended.
        ListenerHelper.getInstance().setKickOutCallback(kickOutCallback);
    }

    public interface IKickOutCallback {
        void onKickOutMsg(String errorDesc);
    }



    /**
     * 发现技能推送的回调
     *
     */
    public static void setDiscovrSkillPushCallback(IDiscoverSkillCallback discoverSkillCallback) {
        // Stores the handler for pushed skill-discovery messages, delivered as a single string.
        ListenerHelper.getInstance().setDiscoverSkillCallback(discoverSkillCallback);
    }

    public interface IDiscoverSkillCallback {
        void onDiscoverSkillMsg(String msg);
    }

    public static void scanNFCDevice()
    {
        // Starts a nearby scan with the flag set to true; results show up through getNFCDeviceList
        // and IDeviceListListener.onNfcChange.
        TencentIMEngine.scanNearByDevice(true);
    }

    /**
     * 主动扫描对应的设备，用来加快获取对应的设备的状态
     */
    public static void scanDeviceBySN(int productId, String serialNo, String productKey) {
        // Targets one device by product id, serial number and product key rather than scanning
        // everything.
        TencentIMEngine.startDeviceScan(productId, serialNo, productKey);
    }


    /**
     * 数据点消息发送的频率检查
     * @return
     */
    public static boolean FreqCheckForSendDPMsg()
    {
        // Asks the engine whether sending a data point message is currently allowed under its rate
        // check.
        return TencentIMEngine.FreqCheckForSendDPMsg();
    }



    /**
     * Adds onAck, the device's reply carrying data points, to the onComplete result inherited from
     * IMsgSendCallback.
     */
    public interface IDataPointSendCallback extends IMsgSendCallback{
        void onAck(long cookie, long rDestUin, DataPoint[] ackList);//设备对数据点协议的一个回报
    }


    public interface IDataPointListener {

        void onReceive(long rSenderDin, DataPoint dataPoint);//收到了对端发过来的数据点
    }

    public static void setLogFunction(ILogFunctionCallback callback) {
        // QLog stores the callback; a maintainer should expect every later QLog line to reach it.
        QLog.setLogFunction(callback);
    }


    /**
     * @param dataPoint   DataPoint对象。
     */
    public static long sendDataPointMsg(long dstDin, DataPoint dataPoint, boolean bResend, int priority, int timeout, final IDataPointSendCallback resultCallback)
    {
         // Draws a fresh cookie from MsgHandle and delegates to the overload that takes a cookie.
         // That overload returns the cookie when the send is accepted and 0 otherwise.
         int nCookie = MsgHandle.makeCookie();
         return sendDataPointMsg(nCookie,dstDin,dataPoint,bResend,priority,timeout,resultCallback);
    }

    public static long sendDataPointArrayMsg(long dstUin, DataPoint[] dataPoint, boolean bResend, int priority, int timeout, final IDataPointSendCallback resultCallback)
    {
        // Same as above for an array of data points: a new cookie, then the cookie overload.
        int nCookie = MsgHandle.makeCookie();
        return sendDataPointArrayMsg(nCookie, dstUin, dataPoint, bResend, priority, timeout, resultCallback);
    }



    /**
     * The caller chooses the cookie. A send result of 0 means accepted and returns the cookie
     * widened to long, so cookie 17 with result 0 returns 17, and any other result returns 0.
     */
    public static long sendDataPointMsg(int cookie,long dstUin, DataPoint dataPoint, boolean bResend, int priority, int timeout, final IDataPointSendCallback resultCallback)
    {

        long nRet = 0;



        // The public DataPoint is converted to the JNICallCenter DataPoint type the engine
        // expects, with bResend, priority and timeout passed unchanged.
        int nSendRet = TencentIMEngine.sendCCDataPointMsg(InnerTypeConvertUtil.convert(dataPoint), cookie, dstUin, bResend, priority, timeout);
        // The callback is filed only after the engine accepts the send, so a rejected send leaves
        // nothing pending under that cookie.
        if(0 == nSendRet && null != resultCallback)
        {
            ListenerHelper.getInstance().onSendDPMsg(cookie,bResend,resultCallback);
        }
        if( 0 == nSendRet)
        {
            nRet = cookie;
        }


        return nRet;
    }

    public static long sendDataPointArrayMsg(int cookie,long dstUin, DataPoint[] dataPoint, boolean bResend, int priority, int timeout, final IDataPointSendCallback resultCallback)
    {
        long nRet = 0;



        // Array form: the whole array is converted and sent as one message under a single cookie.
        int nSendRet = TencentIMEngine.sendCCDataPointArrayMsg(InnerTypeConvertUtil.convert(dataPoint), cookie, dstUin, bResend, priority, timeout);
        if(0 == nSendRet)
        {
            if(null != resultCallback)
            {
                // bResend is stored with the callback, as in the single data point form.
                ListenerHelper.getInstance().onSendDPMsg(cookie, bResend, resultCallback);
            }
        }
        if( 0 == nSendRet)
        {
            nRet = cookie;
        }


        return nRet;
    }


    public static long sendTextMsg(long dstUin,String text,long msgTime,long msgSeq,final IMsgSendCallback resultCallback)
    {
        long nRet = 0;

        // The text travels as a data point built by hand: api name "set_data_point", destination
        // din, a fixed property id and a JSON string value.
        com.tencent.device.JNICallCenter.DataPoint dp_msginfo = new com.tencent.device.JNICallCenter.DataPoint();
        dp_msginfo.mApiName = "set_data_point";
        dp_msginfo.mDin = dstUin;
        dp_msginfo.mProperityId = 10000;// 特殊属性

        JSONObject textMsg = new JSONObject();

        try {

            // The JSON object holds the keys msg_time, msgSeq, text and senderDin, filled from the
            // arguments; its string form becomes the data point value.
            textMsg.put("msg_time",msgTime)
                    .put("msgSeq",msgSeq)
                    .put("text",text)
                    .put("senderDin",dstUin);

            dp_msginfo.mValue = textMsg.toString();


        } catch (JSONException e) {

            Log.e(TAG, "exception", e);
            // If building the JSON throws, the error is logged and 0 is returned without sending
            // anything.
            return nRet;
        }
        dp_msginfo.mValueType="string";

        int nCookie = MsgHandle.makeCookie();

        // Sent with resend off, priority -1 and timeout 3. The same cookie is the key for the
        // callback and the return value.
        int nSendRet = TencentIMEngine.sendCCDataPointMsg(dp_msginfo, nCookie, dstUin, false, -1, 3);
        if(0 == nSendRet && null != resultCallback)
        {
            ListenerHelper.getInstance().onSendDPMsg(nCookie,false,resultCallback);
        }
        if(0 == nSendRet)
        {

            nRet = nCookie;
        }

        return nRet;
    }

    public static long sendAudioMsg(long dstUin,String path,int msgNetwork,final IFileMsgSendCallback resultCallback)
    {

        // Here the engine returns the cookie itself, and 0 means failure. The file callback is
        // tracked through the same onSendDPMsg path as data points, with resend off.
        int nCookie = TencentIMEngine.sendAudioMsg(dstUin,  path,  msgNetwork);

        if(0 != nCookie && null != resultCallback)
        {
            ListenerHelper.getInstance().onSendDPMsg(nCookie,false,resultCallback);
        }
        return nCookie;
    }

    public static long sendImageMsg(long dstUin,String path,String extInfo,final IFileMsgSendCallback resultCallback)
    {
        // Same cookie convention as audio: a non-zero value is both the return value and the
        // callback key.
        int nCookie = TencentIMEngine.sendImageMsg(dstUin, path, extInfo);

        if(0 != nCookie && null != resultCallback)
        {
            ListenerHelper.getInstance().onSendDPMsg(nCookie, false, resultCallback);
        }
        return nCookie;
    }

    public static long sendVideoMsg(long dstUin, String mPath, int mDuration, String thumbPath, final IFileMsgSendCallback resultCallback)
    {
        // The File is only used to read the size. File.length returns 0 for a missing file, so the
        // engine is told the video is 0 bytes, and a null path throws from the File constructor.
        File mVideoFile = new File(mPath);

        //避免传入空的缩略图路径
        if(thumbPath == null) {
            thumbPath = "";
        }

        // Sends the path, byte size, duration and thumbnail path together; a non-zero cookie marks
        // acceptance.
        int nCookie = TencentIMEngine.sendVideoMsg(dstUin, mPath, mVideoFile.length(), mDuration,
                thumbPath);


        if(0 != nCookie && null != resultCallback)
        {
            ListenerHelper.getInstance().onSendDPMsg(nCookie, false, resultCallback);
        }
        return nCookie;
    }






    public static void updatedevicestatus()
    {

        // Asks the engine to refresh device status; there is no callback and no return value.
        TencentIMEngine.updateDeviceStatus();

    }


    public static long downloadMsgFile(FileDownloadInfo info, final IMsgFileDownloadCallback callback)
    {
        // info must not be null, since its fields are read directly. The file is fetched by key,
        // channel and type, and a non-zero cookie identifies the download.
        long nCookie = FileDownloadUtil.downloadFile(info.fileKey,info.fileChanel,info.fileType);
        if(0 != nCookie && null != callback)
        {
            // The callback is filed under the download cookie only when the download actually
            // started.
            ListenerHelper.getInstance().onDownloadMsgFile(nCookie, callback);
        }
        return nCookie;
    }










    public interface IUnBindCallback {
        void onComplete(long din,int errorCode);
    }

    /*
    设备列表变化
     */
    public interface IDeviceListListener {
        /**
         * onServerChange carries the server-side list and onNfcChange the nearby-scan list, in the
         * same DeviceInfo form as the two getters.
         */
        void onServerChange(DeviceInfo[] serverList);
        void onNfcChange(DeviceInfo[] nfcList);

    }

    public static void pingServer() {
        // Fire-and-forget connectivity ping; the result is not reported here.
        TencentIMEngine.pingServer();
    }

    public static void setShortConnectionEnable(boolean bEnable)
    {
        // Toggles short-connection mode in the engine; token results come through the callback set
        // by registerShortConnectionTokenCallback.
        TencentIMEngine.setShortConnectionEnable(bEnable);
    }

    public interface IShortConnectionTokenCallback
    {
        void onConnectionTokenCallback(int result);
    }

    //短连接存储返回的token
    public static void registerShortConnectionTokenCallback(IShortConnectionTokenCallback connTokenCallback)
    {
        // Stores the handler that receives the integer result when short-connection tokens are
        // obtained or refreshed.
        ListenerHelper.getInstance().setConnectionTokenCallback(connTokenCallback);
    }

    //用户可以通过主动调用该接口手动刷新连接和token
    public static void refreshShortConnectionToken()
    {
        TencentIMEngine.refreshShortConnectionToken();
    }

    public static int getA2ObtainTime()
    {
        // Returned exactly as the engine reports it, as an int.
        return TencentIMEngine.getA2ObtainTime();
    }


    /**
     * 设备列表变化的回调接口
     *
     *
     */
    public static void registerDeviceListChange(IDeviceListListener callback) {
        QLog.w(TAG, 2, "registerDeviceListChange");
        // Each register/unRegister pair in this class hands its listener to ListenerHelper's
        // addListener or removeListener, which dispatches pushed events to the listener kinds it
        // holds.
        ListenerHelper.getInstance().addListener(callback);
    }

    public static void unRegisterDeviceListChange(IDeviceListListener callback) {
        QLog.w(TAG, 2, "unRegisterDeviceListChange");
        ListenerHelper.getInstance().removeListener(callback);
    }

    /*
    设备在线离线
     */
    public interface IOnlineStatusCallback {
        void onOnlineStatus(int pid,int status);
    }


    public static void registerReLoginOpenSdkChange(IReLoginOpenSdkListener callback) {
        // The listener is asked to log in to the open SDK again through onReLoginOpenSdk.
        ListenerHelper.getInstance().addListener(callback);
    }

    public static void unRegisterReLoginOpenSdkChange(IReLoginOpenSdkListener callback) {
        ListenerHelper.getInstance().removeListener(callback);
    }

    /*
    续期A2时获取有效token
     */
    public interface IGetValidTokenForRenewA2Listener {
        void onGetValidToken();
    }

    public static void registerGetValidTokenForRenewA2(IGetValidTokenForRenewA2Listener callback) {
        // The listener is asked through onGetValidToken for a fresh token while the A2 ticket is
        // being renewed.
        ListenerHelper.getInstance().addListener(callback);
    }

    public static void unRegisterGetValidTokenForRenewA2(IGetValidTokenForRenewA2Listener callback) {
        ListenerHelper.getInstance().removeListener(callback);
    }


    public static void registerOnlineStatusChange(IOnlineStatusCallback callback) {
        // Receives product id and status pairs as devices go online or offline.
        ListenerHelper.getInstance().addListener(callback);
    }

    public static void unRegisterOnlineStatusChange(IOnlineStatusCallback callback) {
        ListenerHelper.getInstance().removeListener(callback);
    }

    //管理员被解绑
    public interface IAdminUnBindListener {
        void onAdminUnBind(long adminDin, int deviceProductId, String deviceSerialNum);
    }

    public static void registerAdminUnBindChange(IAdminUnBindListener callback) {
        // Receives the admin din together with the product id and serial number of the affected
        // device.
        ListenerHelper.getInstance().addListener(callback);
    }

    public static void unRegisterAdminUnBindChange(IAdminUnBindListener callback) {
        ListenerHelper.getInstance().removeListener(callback);
    }

    /**
     * 关联的设备的Din数量列表变更
     */
    public interface IBinderListChangeListener {
        /**
         * dins and states are parallel arrays of nCount entries describing the devices linked to
         * the manager.
         */
        void onBinderListChange(long managerDin,int managerPid,long managerQQ,int nCount,long[] dins,int[] states);
    }

    /*
    绑定联系人列表发生变化
     */
    public static void registerBinderListChange(IBinderListChangeListener callback) {
        ListenerHelper.getInstance().addListener(callback);
    }

    public static void unRegisterBinderListChange(IBinderListChangeListener callback) {
        ListenerHelper.getInstance().removeListener(callback);
    }


    public static int refreshRecvQQFriendList(IRefreshRecvQQFriendListCallback resultCallback)
    {
        // Same convention as the other requests: a non-zero return is the callback key and zero
        // leaves the callback unfiled.
        int retCode = TencentIMEngine.refreshRecvQQFriendList();
        if(retCode != 0)
        {
            if(null != resultCallback)
            {
                ListenerHelper.getInstance().refreshRecvQQFriendList(retCode,resultCallback);
            }
        }

        return retCode;

    }


    public interface IRefreshRecvQQFriendListCallback {

        void onResult(int retCode);
    }


    public static int setName2Uin(long managerQQ,long dstQQ,String name,long skillTimestamp,ISetName2UinCallback resultCallback)
    {
        // Maps name to dstQQ under managerQQ with the given skill timestamp; a non-zero result
        // keys the callback.
        int nRet = TencentIMEngine.setName2Uin(managerQQ, dstQQ, name, skillTimestamp);
        if(nRet != 0)
        {
            if(null != resultCallback)
            {

                ListenerHelper.getInstance().onSetName2Uin(nRet,resultCallback);
            }
        }
        return nRet;
    }

    public interface ISetName2UinCallback
    {
        void onResult(int retCode);

    }

    public static HashMap<String,AIAudioEngine.NameUinBindInfo> getName2Uin(long managerQQ, TDAIAudio.IGetName2UinListCallback resultCallback)
    {
        // The current map comes back at once from AIAudioEngine and is cast to HashMap, so a
        // different Map type from the engine would throw ClassCastException. The callback is added
        // for later updates.
        HashMap<String,AIAudioEngine.NameUinBindInfo> map = (HashMap<String,AIAudioEngine.NameUinBindInfo>) AIAudioEngine.getName2UinList(managerQQ);
        if(resultCallback != null)
        {
            ListenerHelper.getInstance().addName2UinCallback(resultCallback);
        }
        return map;

    }

    public interface ISendAIVocCmdCallback
    {
        void onResult(int retCode, int nCmdType, String extInfo, String errMsg);
    }

    public static int sendAIVocCmd(int nCmdType, String extInfo, String qqOpenId, final ISendAIVocCmdCallback resultCallback)
    {
        // The callback is filed under whatever the engine returned, including zero, whenever it is
        // non-null.
        int retCode = TencentIMEngine.sendAIVocCmd(nCmdType, extInfo, qqOpenId);
        if (resultCallback != null) {
            ListenerHelper.getInstance().addSendAIVocCmdCallback(retCode, resultCallback);
        }
        return retCode;
    }




    /*
    数据点消息收发
     */


    /**
     * 注册之后才能收到onReceive的数据点消息回调
     */
    public static void registerDataPointReceive(IDataPointListener callback) {
        ListenerHelper.getInstance().addListener(callback);
    }

    public static void unRegisterDataPointReceive(IDataPointListener callback) {
        ListenerHelper.getInstance().removeListener(callback);
    }


    public interface ITextMsgListener {
        void onReceive(long senderDin,String text);
    }

    public static void registerTextMsgReceive(ITextMsgListener callback) {
        ListenerHelper.getInstance().addListener(callback);
    }

    public static void unRegisterTextMsgReceive(ITextMsgListener callback) {
        ListenerHelper.getInstance().removeListener(callback);
    }


    public interface IAudioMsgListener {
        /**
         * Delivers the parsed audio struct together with the download info needed to fetch the
         * audio through downloadMsgFile.
         */
        void onReceive(long senderDin, StructMsg.AudioStructMsg audioMsgStructData, FileDownloadInfo fileDownloadInfo);
    }

    public static void registerAudioMsgReceive(IAudioMsgListener callback) {
        ListenerHelper.getInstance().addListener(callback);
    }

    public static void unRegisterAudioMsgReceive(IAudioMsgListener callback) {
        ListenerHelper.getInstance().removeListener(callback);
    }


    public static long sendFileTo( long uin,String filePath,
                            byte[] fileKey,
                            String fileCmd,
                            IFileMsgSendCallback callback)
    {
        int nSeq = 0;

        return nSeq;
    }


    public interface IFileAutoDownloadQueryCallback {
        boolean onFileInCome(long senderDin);
    }


    public static void setFileAutoDownloadQueryFunction(IFileAutoDownloadQueryCallback callback){

    }


    public static void uploadFile(String filePath, IFileMsgSendCallback callback)
    {

    }


    /**
     * Adds sent and total byte counts for progress to the final onComplete inherited from
     * IMsgSendCallback.
     */
    public interface IFileMsgSendCallback extends IMsgSendCallback {
        void onFileTransferProgress(long cookie,long sentBytes,long totalBytes); //发送的字节数，和总字节数
    }


    /**
     * Adds onFileInCome, the announcement of an incoming file with its transfer key and file key,
     * to the download progress and completion events.
     */
    public interface IFileTransferListener extends IMsgFileDownloadCallback {
        void onFileInCome(long fileTransferKey,long senderDin,byte[] fileKey,String sourseDevice);

    }

    public static void registerFileTransfer(IFileTransferListener callback) {
        ListenerHelper.getInstance().addListener(callback);
    }

    public static void unRegisterFileTransfer(IFileTransferListener callback) {
        ListenerHelper.getInstance().removeListener(callback);
    }


    public static void cancelFileTransfer(long cookie)
    {

    }




    public interface IMsgSendCallback {
        void onComplete(long cookie,int errorCode);
    }


    /**
     * One download reports progress by cookie through onFileTransferProgress, then a single
     * onComplete with the error code and local path.
     */
    public interface IMsgFileDownloadCallback {
        void onComplete(long cookie,int errorCode,String filePath);
        void onFileTransferProgress(long cookie,long sentBytes,long totalBytes);

    }





    /*
    设备备注变更
     */

    public interface ISetRemarkCallback {
        void onResult(int errorCode);
    }



    public static void setRemark(DeviceInfo deviceInfo, String remark, ISetRemarkCallback callback) {

        // Fails fast with an unchecked exception before the callback is stored or the engine is
        // called.
        if(deviceInfo == null) {
            throw new RuntimeException("setRemark deviceInfo cannot be null.");
        }

        ListenerHelper.getInstance().onSetRemarkCallback(callback);
        // The remark is sent by serial number and product id; the result arrives through the
        // callback stored just before.
        TencentIMEngine.setRemark(deviceInfo.serialNum,deviceInfo.productId,remark);

    }

    /*
    获取设备定义
     */

    public static ProductInfo getProductInfo(int pid) {

        // Synchronous lookup of the product definition by product id.
        return TencentIMEngine.getProductInfo(pid);

    }

    public static ProductNetLinkInfo getProductNetLinkInfo(int pid) {

        return TencentIMEngine.getProductNetLinkInfo(pid);

    }

    /*
    设置QQ头像和名称
     */

    public static void setQQHeadIcon(Bitmap bitmap) {
        // Only stores the bitmap in MobileQQObject; nothing is sent from here.
        MobileQQObject.setHead(bitmap);
    }

    public static void setQQNickName(String name) {
        MobileQQObject.setNickname(name);
    }

    //获取自己的UIN的静态函数

    public static long getSelfUin(){
        return TencentIMEngine.getSelfUin();
    }


    //根据din获取设备信息

    public static DeviceInfo getDeviceInfo(long din) {

        // Linear scan over the engine's shared mDeviceInfos; the first entry whose din matches is
        // returned, and null when none does.
        for (DeviceInfo deviceInfo : TencentIMEngine.mDeviceInfos) {
            if(deviceInfo.din == din) {
                return deviceInfo;
            }
        }

        return null;
    }

    public static DeviceInfo getDeviceInfoBySerialNum(String serialNum, int productId) {

        // The engine's record is converted to a public DeviceInfo, found by serial number plus
        // product id.
        return InnerTypeConvertUtil.convert(TencentIMEngine.getDeviceInfoBySerialNum(serialNum,productId));

    }

    /*
    WIFI配网功能
     */


    public static void initVoiceLink(int pid,String productKey,String deviceSerialNo,boolean bIsAuto,IVoiceLinkListener callback) {

        // Any earlier voice link session is shut down first, so each init starts from a clean
        // processor. mContext is passed as is and is null before init.
        unInitVoiceLink();

        VoiceLinkProcessor.getInstance().init(mContext,deviceSerialNo,productKey,pid,bIsAuto,callback);

    }

    //开启

    public static void startVoiceLink(String wifiName,String wifiPassword,int algorithm) {

        // Must follow initVoiceLink. Sends the WiFi name, password and algorithm choice to the
        // processor that init set up.
        VoiceLinkProcessor.getInstance().start(wifiName,wifiPassword,algorithm);

    }


    public static void unInitVoiceLink() {

        // Also called by initVoiceLink, so it is expected to work when no session is active.
        VoiceLinkProcessor.getInstance().unInit();

    }

    public interface IVoiceLinkListener { //wifi配网回调
        void onSSIDChange(String ssidName);//ssid改变
       void onNeedUpVolume();//提示调高音量
        void onNeedCloseHeadset();//提示关闭耳机
        void onStartVoicePlay();//开启声波
        void onResult(int error);//回调的结果
        void onBindResult(int error);
    }

    /*
    获取设备图标链接
     */


    public static String getDeviceUrl(int pid) {

        // Worked example for pid 12345: "12345" has five digits and is padded to "00012345",
        // giving groups 00/01/23/45 and the path .../00/01/23/45/12345.png.
        String suffix = String.valueOf(pid);
        if(!TextUtils.isEmpty(suffix)){
            if(suffix.length() < 8){

                StringBuffer buffer = new StringBuffer();

                // The bound is read before suffix changes, so exactly 8 minus its length zeros go
                // in front; for "12345" that is three.
                for(int i = 0;i < 8-suffix.length(); i++){
                    buffer.append("0");
                }
                buffer.append(suffix);
                suffix = buffer.toString();
            }

            // Keeps the last eight characters. Padded ids are unchanged, and longer ids such as
            // 1234567890 become "34567890".
            suffix = suffix.substring(suffix.length()-8);

            String subSuffix1 = suffix.substring(0, 2);

            String subSuffix2 = suffix.substring(2, 4);

            String subSuffix3 = suffix.substring(4, 6);

            String subSuffix4 = suffix.substring(6, 8);


            // The last slot gets the original pid, not the padded or trimmed form.
            suffix = String.format(URI_DEVICE_ICON_FORMAT, subSuffix1, subSuffix2, subSuffix3, subSuffix4, String.valueOf(pid));

            Log.d(TAG,suffix);
        }else{
            suffix = "";
        }


        return suffix;
    }



    public interface IQueryOTAUpdateCallback {

        void onResult(int retCode,int otaType,String msg,int vsersionCode,String vserionDes, String url,String md5,int pid,long din,String serialNum);
    }


    public interface ISetAppEnvCallback {
        void onResult(int errorCode);
    }

    public interface IQueryAppCurEnvTypeCallback {
        void onResult(int errorCode, int envType);
    }

    public interface ISetDeviceLocationCallback {
        void onResult(int errorCode, long din);
    }

    public interface IGetDeviceLocationCallback {
        void onResult(int errorCode, long din, String provice, String city, String district, String extInfo);
    }

    public interface IDelFeedsRecordCallback {
        void onResult(int errorCode);
    }

    public interface ICommonRequestCallback {
        void onResult(int errorCode);
    }

    /**
     * Integer codes for the token kinds: 0 bind, 1 voice, 2 share.
     */
    public interface DeviceTokenType {
        int DEVICE_TOKEN_TYPE_BIND = 0; //绑定
        int DEVICE_TOKEN_TYPE_VOICE = 1;//语音
        int DEVICE_TOKEN_TYPE_SHARE = 2;//共享
    }

    public interface IAuthRequestResultCallback {
        void authRequestResult(long friendDin,int errorCode, String describe);
    }

    public interface IAuthConfirmResultCallback {
        void authConfirmResult(long friendDin,long friendUin, int errorCode);
    }


    public interface IGetAvSDKSigInfoResultCallback {
        void getAvSDKSigInfoResult(int errorCode,int appId, String sign);
    }

    public interface IGetDeviceShareTokenCallback {
        void onGetDeviceShareTokenCallback(int errorCode,int retToketType, String tokenString);
    }

    /**
     * Throws on a null device. Otherwise true means the engine returned a positive cookie, which
     * then keys the callback, even a null one.
     */
    public static boolean queryOTAUpdate(DeviceInfo deviceInfo, int type,IQueryOTAUpdateCallback callback) {

        if(deviceInfo == null) {
            throw new RuntimeException("queryOTAUpdate deviceInfo cannot be null.");
        }

        int cookie = TencentIMEngine.queryOTAUpdate(deviceInfo.serialNum,deviceInfo.productId,type);

        QLog.d(TAG, 2, "queryOTAUpdate cookie: " + cookie);

        // Zero or negative cookies are logged above but file nothing and give false.
        if(cookie > 0){
            ListenerHelper.getInstance().onQueryOTAUpdateCallback(callback,cookie);
        }

        return cookie > 0;

    }

    public static void sendOTAMsg(long din, int type) {
        TencentIMEngine.sendOtaMsg(din, type);
    }

    //根据DIN从服务器获取对应DIN的分享Token
    public static boolean getDeviceShareToken(long din, IGetDeviceShareTokenCallback callback) {

        // true reflects only the positive cookie; a null callback still yields true with nothing
        // filed.
        int cookie = TencentIMEngine.getDeviceShareToken(din);

        if(cookie > 0 && callback != null) {
            ListenerHelper.getInstance().setGetDeviceShareTokenCallback(cookie,callback);
        }

        return cookie > 0;
    }

    //授权请求
    public static boolean authReqeustByDin(long din, String qqToken,int time, IAuthRequestResultCallback callback) {

        // A null token is sent as an empty string.
        if(qqToken == null) {
            qqToken = "";
        }

        // This request returns a boolean, not a cookie, so the callback is stored without a key
        // and only when the engine accepts.
        boolean rtn = TencentIMEngine.authRequestByDin(din,qqToken,time);

        if(rtn) {
            ListenerHelper.getInstance().setAuthRequestResultCallback(callback);
        }

        return rtn;
    }


    //授权确认
    public static boolean authConfirm(long din, long uin, boolean isAllow, IAuthConfirmResultCallback callback) {

        // Same boolean rule as authReqeustByDin: the callback is stored only after the engine
        // accepts.
        boolean rtn = TencentIMEngine.authConfirm(din,uin,isAllow);

        if(rtn) {
            ListenerHelper.getInstance().setAuthConfirmResultCallback(callback);
        }

        return rtn;
    }

    //获取AVsdk登录信息--需要回调
    public static boolean getAvSDKSigInfo(int type, int appId, IGetAvSDKSigInfoResultCallback callback) {

        // The result is true only when both the cookie is positive and a callback was given. With
        // a null callback false comes back whatever the engine returned.
        int cookie = TencentIMEngine.getAvSDKSigInfo(type,appId);

        if(cookie > 0 && callback != null) {
            ListenerHelper.getInstance().setGetAvSDKSigInfoResultCallback(cookie,callback);
            return true;
        }

        return false;

    }

    //获取设备位置
    public static boolean getDeviceLocation(long din, IGetDeviceLocationCallback callback) {

        // Same cookie and callback rule as getAvSDKSigInfo; a positive cookie keys the location
        // callback.
        int cookie = TencentIMEngine.getDeviceLocation(din);

        if(cookie > 0 && callback != null) {
            ListenerHelper.getInstance().setGetDeviceLocationCallback(cookie,callback);
            return true;
        }

        return false;

    }

    //设置设备位置
    public static boolean setDeviceLocation(long din, String provice, String city, String localId, String extInfo, ISetDeviceLocationCallback callback) {

        // The province, city, local id and extra info are passed unchanged; true needs a positive
        // cookie and a callback.
        int cookie = TencentIMEngine.setDeviceLocation(din, provice,city,localId,extInfo);

        if(cookie > 0 && callback != null) {
            ListenerHelper.getInstance().setSetDeviceLocationCallback(cookie,callback);
            return true;
        }

        return false;
    }

    public static boolean queryAppCurEnvType(IQueryAppCurEnvTypeCallback callback) {

        // Same rule: the environment query's cookie keys the callback only when positive.
        int cookie = TencentIMEngine.queryAppCurEnvType();
        if(cookie > 0 && callback != null) {
            ListenerHelper.getInstance().setQueryAppCurEnvTypeCallback(cookie,callback);
            return true;
        }

        return false;
    }

    public static boolean setAppEnv(int envType, ISetAppEnvCallback callback) {

        // Sends envType. true again needs both a positive cookie and a non-null callback.
        int cookie = TencentIMEngine.setAppEnv(envType);

        if(cookie > 0 && callback != null) {
            ListenerHelper.getInstance().setSetAppEnvCallback(cookie,callback);
            return true;
        }

        return false;
    }

    public static boolean eraseAIAppInfo(long managerDin, ICommonRequestCallback callback) {

        // Shares the common request callback slot type with the share and unshare calls below,
        // each keyed by its own cookie.
        int cookie = TencentIMEngine.eraseAIAppInfo(managerDin);

        if(cookie > 0 && callback != null) {
            ListenerHelper.getInstance().setCommonRequestCallback(cookie,callback);
            return true;
        }

        return false;
    }

    public static void delFeedsRecord(long din, long timestamp, IDelFeedsRecordCallback callback) {

        // Nothing is returned here; a positive cookie with a non-null callback is added under that
        // cookie.
        int cookie = TencentIMEngine.delFeedsRecord(din,timestamp);

        if(cookie > 0 && callback != null) {
            ListenerHelper.getInstance().addDelFeedsCallback(cookie,callback);
        }
    }

    public static boolean shareDeviceToQQ(long din, String qqOpenID, long[] arrDinList,
                                          long arrDinLen, String extInfo, String shareToken, String ext, ICommonRequestCallback callback) {

        // The list and its length are passed separately, so arrDinLen is sent as given rather than
        // taken from arrDinList.
        int cookie = TencentIMEngine.shareDeviceToQQ(din,qqOpenID,arrDinList, arrDinLen,extInfo,shareToken,ext);

        if(cookie > 0 && callback != null) {
            ListenerHelper.getInstance().setCommonRequestCallback(cookie,callback);
            return true;
        }

        return false;
    }

    public static boolean unBindShareDevice(long din, long[] arrDinList, long arrDinLen, ICommonRequestCallback callback) {

        // Same positive cookie rule; the common request callback reports the result code.
        int cookie = TencentIMEngine.unBindShareDevice(din,arrDinList,arrDinLen);

        if(cookie > 0 && callback != null) {
            ListenerHelper.getInstance().setCommonRequestCallback(cookie,callback);
            return true;
        }
        return false;
    }


    public interface IBindQQMusicInfoCallback{
        void onBindQQMusicInfoCallback(int retCode,int type,String msg);
    }

    public static void BindQQMusicInfo(String openId,String token,String expire,IBindQQMusicInfoCallback callback) {
        // The callback is set before the request is sent and is not tied to a cookie.
        ListenerHelper.getInstance().setBindQQMusicInfoCallback(callback);
        TencentIMEngine.BindQQMusicInfo(openId,token,expire);
    }

    public interface IGetBindQQMusicInfoCallback{
        void onGetBindQQMusicInfoCallback(boolean isExist,String openid,String token,String expire,String imgUrl,String nickname,boolean isHasNoQQMusic,String uin,String errMsg);
    }

    public static void GetBindQQMusicInfo(IGetBindQQMusicInfoCallback callback) {
        // The callback is added, not set, before the query, and no cookie is involved.
        ListenerHelper.getInstance().addGetBindQQMusicInfoCallback(callback);
        TencentIMEngine.GetBindQQMusicInfo();
    }

    public interface IUserCancellationCallback{
        void onUserCancellationCallback(int retCode,int isHasNoAudio,String errMsg);
    }

    public static void UserCancellation(long deviceId,IUserCancellationCallback callback) {
        // Callback first, then the request for deviceId; nothing is returned to the caller.
        ListenerHelper.getInstance().setUserCancellationCallback(callback);
        TencentIMEngine.UserCancellation(deviceId);
    }

    public interface IGetQQMusicLoginStatusQrCode{
        void onGetQQMusicLoginStatusQrCode(int retCode,int qrsig,String imgQrCode,String token,String errMsg);
    }

    public static void GetQQMusicLoginStatusQrCode(String providerKey,IGetQQMusicLoginStatusQrCode getQQMusicLoginStatusQrCode) {
        // The QR code callback is stored before the engine is asked for a code for providerKey.
        ListenerHelper.getInstance().setGetQQMusicLoginStatusQrCodeCallback(getQQMusicLoginStatusQrCode);
        TencentIMEngine.GetQQMusicLoginStatusQrCode(providerKey);
    }

    public interface IQQMusicLoginQrcodeAuthPoll{
        void onQQMusicLoginQrcodeAuthPoll(int retCode,int status,String imageUrl,String openId,String nickname,long uin,String errorMessage);
    }

    public static void QQMusicLoginQrcodeAuthPoll(String token, String openId,String cookie,IQQMusicLoginQrcodeAuthPoll iqqMusicLoginQrcodeAuthPoll) {
        // Each poll stores the callback again before passing the token, open id and cookie to the
        // engine.
        ListenerHelper.getInstance().setQQMusicLoginQrcodeAuthPollCallback(iqqMusicLoginQrcodeAuthPoll);
        TencentIMEngine.QQMusicLoginQrcodeAuthPoll(token,openId,cookie);
    }

}
