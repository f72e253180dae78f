/*
 * Connects Java to a native device SDK. Static native methods send requests: login, device binding
 * and lists, data-point and C2C messages, Wi-Fi and voice-link setup, playback, alarms and file
 * transfer. Static Java methods receive the results. Most result methods either pass their
 * arguments straight to the ListenerHelper singleton, or pack them into a Bundle on an Intent with
 * a fixed action string and hand it to JNICallBackNotifyCenter.Notify, so consumers subscribe by
 * action and bundle key. The two native libraries load in a static initializer before any method
 * can run. Shared static state is small: the cached device list, the voice-link sample buffer, and
 * a map of timing marks.
 */
package com.tencent.device.JNICallCenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.tencent.device.appsdk.AIFeedInfo;
import com.tencent.device.appsdk.DeviceInfo;
import com.tencent.device.appsdk.TDC2CMsgManager;
import com.tencent.device.appsdk.msg.MsgHandle;
import com.tencent.device.appsdk.utils.InnerTypeConvertUtil;
import com.tencent.device.appsdk.utils.ListenerHelper;
import com.tencent.device.datadef.DeviceEntryInfo;
import com.tencent.device.datadef.DevicePublicInfo;
import com.tencent.device.datadef.IDeviceNetSender;
import com.tencent.device.datadef.MsgPack;
import com.tencent.device.datadef.ProductInfo;
import com.tencent.device.datadef.ProductNetLinkInfo;
import com.tencent.device.info.TXAIAudioDeviceUserInfo;
import com.tencent.device.info.TXAIAudioPlayInfo;
import com.tencent.device.info.TXAIC2CMsg;
import com.tencent.device.info.TXAIExtendInfo;
import com.tencent.device.info.TXAINewAudioPlayState;
import com.tencent.device.info.TXMusicConfInfo;
import com.tencent.device.info.TXNewAIAudioAlarmInfo;
import com.tencent.device.info.TXNewAIAudioFriendInfo;
import com.tencent.mobileqq.utils.QLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Used only through static members; every field and method declared here is static, so the shared
 * fields below act as process-wide state.
 */
public class TencentIMEngine {
	/**
	 * Log tag taken from the simple class name, used by the Log and QLog calls that do not pass a
	 * tag of their own.
	 */
	private final static String TAG = TencentIMEngine.class.getSimpleName();

	/**
	 * Holds the sample array from the most recent "start" voice-link notification and is cleared
	 * by "stop"; getVoiceLinkData hands out this same reference.
	 */
	private static short voiceData[];
	/**消息业务通道*/
	public static final int MSG_CHANNEL_DEFAULT = 1;//默认通道
	/**
	 * Channel values are bit flags, and MSG_CHANNEL_DEFAULT and MSG_CHANNEL_SRV share the value 1,
	 * so the default is the server channel alone.
	 */
	public static final int MSG_CHANNEL_NFC = 2;    //短距离NFC
	public static final int MSG_CHANNEL_SRV = 1;    //服务器通道
	/**
	 * Combines both bits: 1 | 2 = 3, selecting the server and short-range channels together.
	 */
	public static final int MSG_CHANNEL_SRV_NFC = (MSG_CHANNEL_SRV | MSG_CHANNEL_NFC); //NFC + 服务器双通道

	/**消息类型 : 文件消息类型 */
	public static final int MINITRANSFER_FILETYPE_AUDIO	= 2108;        //音频文件
	public static final int MINITRANSFER_FILETYPE_VIDEO	= 2201;            //视频文件
	public static final int MINITRANSFER_FILETYPE_IMAGE	= 2154;            //图像文件
	public static final int MINITRANSFER_FILETYPE_OTHER	= 2251;            //其他文件

	/**消息存在时长*/
	public static final int MSG_LIFE_TIME_DEFAULT = -1;                        //默认存活时长

	static {
		// The libraries load in array order, so the first one is attempted before the second.
		String libs[]={"xplatform","txappsdk"};
		for(String lib : libs){
			try {
				// On Android the short name is mapped to the platform's shared-library file name
				// for that library and looked up on the app's native library path.
				System.loadLibrary(lib);
			} catch (UnsatisfiedLinkError e) {
				// A load failure is only logged, so class initialization still completes; any
				// later call to a native method whose library did not load then throws
				// UnsatisfiedLinkError at that call.
				Log.e(TAG, e.getMessage());
			}  
		}
	}

	/**
	 * Cache of the converted server device list; onDeviceListChange rebuilds it on each change
	 * notification, and other code may read it directly because the field is public.
	 */
	public static CopyOnWriteArrayList<DeviceInfo> mDeviceInfos = new CopyOnWriteArrayList<DeviceInfo>(); // 设备列表

	public static Bundle sDeviceScanResultData = null;

	/**
	 *获取当前用户UIN
	 **/
	public static native long getSelfUin();

	/***初始化设备接入SDK
	 */
	public static native boolean initApp(String appName);

	/**
	 * 登录设备接入SDK
	 */
	public static native boolean login(int appId, long qqUIN, byte[] A2, String OpenID, String token, String qt,
			String achInstallID, int appVersion, String packageName, String BundleID, boolean bIsLoginQQ);

	/***登出设备接入SDK
	 */
	public static native void logout();

	/**
	 * 刷新A2
	 */
	public static native void updateAppInfoThenRenewA2(String PayToken, String Pfkey, String RefreshToken);

	/**
	 * 获取A2 和时间戳
	 */
	public static native byte[] getA2();

	public static native int getA2ObtainTime();

	/***设置网络发送接口
	 * @param qlNetSender 网络发送方
	 **/

	public static native void setNetSender(IDeviceNetSender qlNetSender);


	/**
	 *主动发送维持心跳
	 */
	public static native void pingServer();
	/**
	 *检查心跳
	 */
	public static native void checkHearBeat();

	public static native void setShortConnectionEnable(boolean bEnable);

	public static native int refreshShortConnectionToken();

	/**网络数据下行
	 *@param errCode 错误码
	 *@param cmd 命令字
	 *@param pPayload 数据buffer
	 */
	public static native void onRecvData(int errCode, String cmd, byte[] pPayload);

	/**
	 *超时通知
	 */
	public static native void onTimeOut(int seq);
	public static native void loadLocalData(int appId, long uin, byte[] pContent);
	public static native void datalineSetInfo();
	public static native void clearAppCountInfo();
	public static native boolean isVasFlagEnable(long uin, int mask);
	/**
	 * 获取绑定登录信息
	 * @return 异步返回标识符
	 */
	public static native int getBindLoginInfo();
	/**
	 * 绑定登录信息
	 * @return 异步返回标识符
	 */
	public static native int bindLoginInfo();

	/**
	 * 获取消息接收人列表
	 * @return 异步返回标识符
	 */
	public static native int getMsgReceiverList(int count, int flag);
	// 刷新Qq消息接收人列表
	public static native int refreshRecvQQFriendList();
	/**
	 * 设置接收个人信息
	 * @param iReceve 是否接受
	 * @return 异步返回标识符
	 */
	public static native int setReceiveQQMsg(int iReceve);
	/**
	 * 设置接收人
	 * @return 异步返回标识符
	 */
	public static native int setName2Uin(long lSetfalg, long lIdxbType, String uin, long openuin);
	/**
	 * 获取用户扩展信息
	 * @return 异步返回标识符
	 */
	public static native int  getUserExtInfo(long uin);
	/**
	 * 添加设备到列表
	 */
	public static native boolean addDevice2List(String state, String dvid, int pid, int version, byte[] qTicketNo, byte[] encryptData, String account);
	public static native void sendMsg(String buf, long len);

	//------------------------------------------设备操作接口-------------------------------------------------------
	/**更新服务器设备列表
     */
	public static native boolean updateServerDeviceList();

	/**
	 * 获取AVsdkSig信息
	 */
	public static native int getAvSDKSigInfo(int cookie,int appId);

	/**
	 * 获取imSDKSig信息
	 */
	public static native int getImSig();

	/**
	 * 获取设备列表
	 */
	public static native com.tencent.device.datadef.DeviceInfo[] getServerDeviceList();

	/**
	 * 获取扫描到的NFC设备列表
	 *
	 */
	public static native com.tencent.device.datadef.DeviceInfo[] getNFCDeviceList();


	/**
	* 获取设备分享token
	* @param din TD平台唯一标识设备的值
	* @return 异步返回标识符
	*/
	public static native int getDeviceShareToken(long din);
	/**
	* 分享设备给QQ用户
	* @param din TD平台唯一标识设备的值
	* @param strToken 获取到的分享token
	* @param lOpenUins 用户openId
	* @param iUinCount 用户个数
	* @param strqua QUA标识
	* @param strNickName 用户昵称
	* @return 异步返回标识符
	*/
	public static native int shareDeviceToQQ(long din, String strToken, long[] lOpenUins, long iUinCount, String strAuthKey, String strqua, String strNickName);
	/**获取设备绑定者列表
	* @param din TD平台唯一标识设备的值
	*/
	public static native boolean fetchBinderList(long din, long iSeq, int restart, int reqCount);
	/**
	* 解绑被分享用户设备接口
	* @param din TD平台唯一标识设备的值
	* @param lOpenUins 用户openId
	* @param iUinCount 用户个数
	* @return 异步返回标识符
	*/
	public static native int unBindShareDevice(long din, long[] lOpenUins, long iUinCount);

	/**根据din获取设备信息
	 * @param din TD平台唯一标识设备的值
	*/
	public static native com.tencent.device.datadef.DeviceInfo getDeviceInfoByDin(long din);

	/**根据序列号获取设备信息
	 * @param serialNumber 设备唯一标识
	 * @param pid 产品id
	*/
	public static native com.tencent.device.datadef.DeviceInfo getDeviceInfoBySerialNum(String serialNumber, int pid);

	/***设置设备信息
	 * @param deDeviceInfo 需要设置的设备
	 */
	public static native long setDeviceInfo(com.tencent.device.datadef.DeviceInfo deDeviceInfo);

	/***获取产品信息
	 **/
	public static native  boolean fetchProductInfo(int iversionNo);

	/**
	 * The isSupport*Link helpers below treat a null result here as an unsupported product, so this
	 * may return null for an unknown pid.
	 */
	public static native ProductInfo getProductInfo(int pid);

	/**发起授权请求
	 * @param pid 产品PID
	 */
	public static native boolean authRequest(int appId,String serialNumber,String account, int pid);
	public static native boolean authConfirm(long din, long unOpenId, boolean agree);
	/**
	 * 获取产品音乐配置
	 * @return 异步返回标识符
	 */
	public static native int getPidMusicConf();
	/**
	 * 通过din发起授权请求
	 * @param din TD平台唯一标识设备的值
	 */
	public static native boolean authRequestByDin(long din,String account,int pid);
	/**
	 * 获取设备扩展信息
	 * @param din TD平台唯一标识设备的值
	 * @return 异步返回标识符
	 */
	public static native int getExtendInfo(long din,String optstrUrl,String serialnumber, byte[] bufParam);
	public static native int editFriendInfo(long uin, TXNewAIAudioFriendInfo info);
	public static native int editFriendInfos(TXNewAIAudioFriendInfo[] friend_array);
	public static native int getFriendList(int offset, int count);
	public static native int sendCommonContrlCMD(long din, int operation, String param, int xml_len, String account, TXAINewAudioPlayState sate);
	public static native int play(long din, int list_id, int offset, TXAIAudioPlayInfo playInfo, TXAINewAudioPlayState sate);
	// 定时设置
	public static native int editAlarm(int operation, long din, TXNewAIAudioAlarmInfo alarmInfo);
	public static native int getPlayInfo(long din, String mrf, String sublist_id, String current_id);

	/**
	 * A current_id of "tmp" never reaches native code: the result callback fires synchronously
	 * with err 1, length 0, an empty buffer and a null play info, and 1 is returned. current_id
	 * must be non-null, since equals is called on it.
	 */
	public static int getPlayInfo(String mrf, String sublist_id, String current_id) {
		if (current_id.equals("tmp")) {
			OnGetPlayInfo(1, 0, "", null);
			return 1;
		} else {
			// Without an explicit device id, the logged-in user's own uin from getSelfUin is
			// passed as the din argument of the native overload.
			return getPlayInfo(getSelfUin(), mrf, sublist_id, current_id);
		}
	}

	/**
	 * Same "tmp" short-circuit as the overload above, but the caller supplies the din instead of
	 * the self uin.
	 */
	public static int getPlayInfoWithDin(long lDin, String mrf, String sublist_id, String current_id) {
		if (current_id.equals("tmp")) {
			OnGetPlayInfo(1, 0, "", null);
			return 1;
		} else {
			return getPlayInfo(lDin, mrf, sublist_id, current_id);
		}
	}
	public static native int playwithIdList(long din, java.lang.String[] iTunesID, int list_id, int offset, TXAIAudioPlayInfo playinfo, TXAINewAudioPlayState sate);

	public static native int getPlayList(long lCtlType, int iOffset, String strReserve, TXAINewAudioPlayState curState, boolean notify);

	public static native int opPlayListItems(long din, int operType, int cookie, String[] playIds);

	/**
	 * Result of sendCommonContrlCMD-style controls; the error code, length and buffer pass through
	 * unchanged to the listener.
	 */
	static void onSendCommonContrlCMDResult(int dwErrCode, int len, String buf) {
		ListenerHelper.getInstance().onSetSendCommonControlResult(dwErrCode, len, buf);
	}

	/**
	 * bEndIndex is passed along with the list so the listener can tell whether this page is the
	 * last one.
	 */
	static void onGetPlayList(int err_code, int curIndex, String strExtMsg, TXAIAudioPlayInfo[] playlist, boolean  bEndIndex) {
		ListenerHelper.getInstance().onGetPlayListResult(err_code, curIndex, strExtMsg, playlist, bEndIndex);
	}

	static void onPlay(int err_code, int len, String buf) {
		ListenerHelper.getInstance().onPlayResult(err_code, len, buf);
	}

	/**
	 * Besides its native caller, this is invoked directly by both getPlayInfo variants for the
	 * "tmp" case, where playlist is null, so listener code must accept a null play info.
	 */
	static void OnGetPlayInfo(int err_code, int len, String buf, TXAIAudioPlayInfo playlist) {
		ListenerHelper.getInstance().onSetGetPlayInfoResult(err_code, len, buf, playlist);
	}

	/**
	 * Play-state pushes are forwarded with the control type first, matching the lCtlType argument
	 * used by getPlayList.
	 */
	static void onReceivePlayState(long lCtlType, TXAINewAudioPlayState sate , TXAIAudioPlayInfo playlist){
		ListenerHelper.getInstance().onPlayStatusChange(lCtlType, sate, playlist);
	}

	public static void OnReceivePushDeviceQQMsgProxy(long lDin, int iState) {
		ListenerHelper.getInstance().OnReceivePushDeviceQQMsgProxy(lDin, iState);
	}

	public static void OnReceivePushSkillState(long lColumn, String statekey, String name, int state) {
		ListenerHelper.getInstance().OnReceivePushSkillState(lColumn, statekey, name, state);
	}

	/**
	 * Bundle keys differ from parameter names: isConfigCode is stored as "productType", mOpenId as
	 * "binderUin", isSvrErr as "publicDevice" and bindCookie as "token". Receivers of
	 * "tds_onBindFlowNotify" must use those keys.
	 */
	static void onDeviceBindFlow(String cmd, int result, int errCode, int isConfigCode, long mDin, long mOpenId, boolean isSvrErr, String deviceName, String serialNumber, String bindCookie){
		try {
			QLog.d("DeviceBindFlow", 2, "DeviceBindFlowNotify cmd: " + cmd + " result:" + result + " errCode:" + errCode);

			Bundle bundle = new Bundle();

			bundle.putInt("result", result);			
			bundle.putString("cmd", cmd);
			bundle.putInt("errorCode", errCode);
			bundle.putInt("productType", isConfigCode);
			bundle.putLong("deviceId", mDin);
			bundle.putLong("binderUin", mOpenId);
			bundle.putBoolean("publicDevice", isSvrErr);
			bundle.putString("deviceName", deviceName);
			bundle.putString("serialNumber", serialNumber);
			bundle.putString("token", bindCookie);

			Intent intent = new Intent();
			intent.setAction("tds_onBindFlowNotify");
			intent.putExtras(bundle);
			JNICallBackNotifyCenter.getInstance();
			JNICallBackNotifyCenter.Notify(intent);
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}

	/**
	 * Progress for data-point file messages is reported by cookie; the companion
	 * OnDataPointFileMsgSendRet reports completion through the same listener method that
	 * OnSendCCDataPointMsgResult uses.
	 */
	public static void OnDataPointFileMsgProgress(int cookie, long curSize, long totalSize) {
		ListenerHelper.getInstance().onSendDPMsgFileTransferProgress(cookie, curSize, totalSize);
	}

	public static void OnDataPointFileMsgSendRet(int cookie, int ret) {
		ListenerHelper.getInstance().onSendDPMsgComplete(cookie, ret);
	}

	//---------------------------------------消息收发接口--------------------------------------------------------
	/**发送文本消息至设备接口
	 * @param message 发送的数据
	 * @param iDeviceId	设备唯一id
	 * @param lLifeTime 消息存活时间
	 * @param channel 消息通道
	 * @return 异步返回错误标识符
	 */
	public static native int sendTextMsg(String message, long iDeviceId, long lLifeTime, long channel);
	/**发送文本消息结果回调
	 */
	public static void OnSendTextMsg(int err_code, int iCookie, long uiDestUin, long uiSrcUin){

	}
	public static void OnReport(String optype,int subopcode){

	}
	public static void OnReport(String optype,int subopcode,int isuccess,String error){

	}

	/**发送消息结果回调
	 * @param cookie 本条消息唯一标识
	 * @param isSuccess 是否发送成功
	 */
	public static void OnSendMsgResult(int cookie, long lSelfUin, boolean isSuccess){
		// The result travels as a serialized MsgPack under "msgpack", so receivers of
		// "tds_sendMsgResult" read it with getSerializable rather than separate primitive extras.
		Intent intent = new Intent();
		intent.setAction("tds_sendMsgResult");
		Bundle bundle = new Bundle();
		MsgPack msgpack = new MsgPack();
		msgpack.initSendMsgResult(cookie, lSelfUin, isSuccess);
		bundle.putSerializable("msgpack", msgpack);
		intent.putExtras(bundle);
		JNICallBackNotifyCenter.getInstance();
		JNICallBackNotifyCenter.Notify(intent);	
	}

	public static void OnSendCCDataPointMsgResult(int cookie, long lSelfUin, long lTargetUin, boolean isSuccess){
		// The string concatenation is built only when color-level logging is on, keeping the work
		// off the normal path.
		if (QLog.isColorLevel())
			QLog.d(TAG, 2, "OnSendCCDataPointMsgResult cookie[" + cookie + "] send uin[" + lSelfUin + "] recv uin[" + lTargetUin+ "] ret[" + isSuccess + "]");
		// The boolean is turned into a result code for the listener: true becomes 0 and false
		// becomes 1, the same shape OnDataPointFileMsgSendRet passes as ret.
		ListenerHelper.getInstance().onSendDPMsgComplete(cookie, isSuccess ? 0 : 1);
	}
	
	public static void OnSendCSDataPointMsgResult(int cookie, boolean isSuccess)
	{
		// Shares the "tds_sendCSDataPointMsgResult" action with OnRetCSDataPointForBlueTooth,
		// which also adds "dataPoint" and "din"; receivers must allow those two extras to be
		// absent.
		Intent intent = new Intent();

		intent.setAction("tds_sendCSDataPointMsgResult");            
		Bundle bundle = new Bundle();
		bundle.putInt("cookie", cookie);
		bundle.putBoolean("bSendResult", isSuccess);           
		intent.putExtras(bundle);  
		JNICallBackNotifyCenter.getInstance();
		JNICallBackNotifyCenter.Notify(intent);
	}
	/**设备操作结果回调
	 * @param unDeviceUin 对端设备id
	 * @param nOpCode 设备操作码
	 * @param nRstCode 结果码
	 */
	public static void OnDeviceOperationRst(long unDeviceUin, int nOpCode, int nRstCode, long extradata){
		// The op code picks the action: 2 bind, 3 unbind, 1 with non-zero result registration
		// error, 5 product fetch, 13 entry fetch, 14 public fetch, 10 device fetch, 11 status
		// update. Code 3 also calls the unbind listener before the broadcast, and code 4 goes to
		// the remark listener.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		if (nOpCode == 2){
			intent.setAction("tds_DeviceBindRst");
		}else if (nOpCode == 3){
			intent.setAction("tds_DeviceUnBindRst");
			ListenerHelper.getInstance().onUnbind(unDeviceUin,nRstCode);
		}else if ((nOpCode == 1)&&(nRstCode != 0)){
			intent.setAction("tds_DeviceRegError");
		}else if ((nOpCode == 5)){
			intent.setAction("tds_ProductFetchRst");
		}else if ((nOpCode == 13)){
			intent.setAction("tds_DeviceEntryFetchRst");
		}else if ((nOpCode == 14)){
			intent.setAction("tds_DevicePublicFetchRst");
		}else if (nOpCode == 10){
			intent.setAction("tds_DeviceFetchRst");
		}else if ((nOpCode == 4)){
			ListenerHelper.getInstance().onSetRemarkResult(nRstCode);
		}else if(nOpCode == 11){
			intent.setAction("tds_DeviceStatusUpdate");
		}else{
			// Unlisted op codes return before the extras are filled, so no intent is sent for
			// them.
			return;
		}

		// Every broadcast from this method carries the device id under "tds_deviceopdin" and the
		// result under "result_code".
		bundle.putLong("tds_deviceopdin", unDeviceUin);
		bundle.putInt("result_code", nRstCode);
		intent.putExtras(bundle);
		JNICallBackNotifyCenter.getInstance();
		JNICallBackNotifyCenter.Notify(intent);
	}

	/**判断设备序列号是否为已绑定设备
	 * @param serialnum 设备序列号
	 * @param op_code 操作码
	 * @param is_binded 设备状态
	 * @param admin_uin 设备绑定admin账户uin
	 * @param device_uin 设备id
	 * @param err_code
	 * @param err_msg
	 */
	public static void OnQueryIsDeviceHasBeenBinded(
			String serialnum, int op_code, int is_binded, long admin_uin, long device_uin, int err_code, String err_msg) {
		// op_code is stored under "tds_deviceoprstcode" and device_uin under "tds_deviceopdin",
		// the same key OnDeviceOperationRst uses for the device id.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("tds_DeviceSerialNum", serialnum);
		bundle.putInt("tds_deviceoprstcode", op_code);
		bundle.putInt("tds_IsDeviceBinded", is_binded);
		bundle.putLong("tds_AdminBinderUin", admin_uin);
		bundle.putLong("tds_deviceopdin", device_uin);
		intent.setAction("tds_QueryIsDeviceBinded");
		intent.putExtras(bundle);
		JNICallBackNotifyCenter.getInstance();
		JNICallBackNotifyCenter.Notify(intent);
	}

	/**接收C2C消息
	 * @param cookie 消息唯一标识
	 * @param uiSrcId 对端设备Id
	 * @param pContent 消息内容
	 */
	public static void OnReceiveMsg(int cookie, long uiSrcId, String pContent){
		// Incoming C2C text is wrapped in a MsgPack built by initReceivedMsg and broadcast under
		// "tds_receiveMsg" as a serializable extra.
		Intent intent = new Intent();
		intent.setAction("tds_receiveMsg");
		Bundle bundle = new Bundle();
		MsgPack msgpack = new MsgPack();
		msgpack.initReceivedMsg(cookie, uiSrcId, pContent);
		bundle.putSerializable("msgpack", msgpack);
		intent.putExtras(bundle);
		JNICallBackNotifyCenter.getInstance();
		JNICallBackNotifyCenter.Notify(intent);
	}

	public static void OnReceiveAIFeedMsg(AIFeedInfo[] infos) {
		// AI feed messages go to MsgHandle rather than ListenerHelper, so they follow MsgHandle's
		// handling path.
		MsgHandle.OnReceiveAIFeedMsg(infos);
	}

    /**接收CC数据点消息
     * @param dpMsg 数据点消息体
     */
    public static void OnReceiveDPMsg(DataPoint dpMsg){
    	// Logs the data point's din, sender type, property id, value type and value, but only at
    	// color log level; the message is then handed to MsgHandle either way.
    	if(QLog.isColorLevel()){
    		QLog.d(TAG, 2, "OnReceiveDPMsg [din:" + dpMsg.mDin + "],[SendUinType:" + dpMsg.mSendUinType + "],[Propertyid:" + dpMsg.mProperityId + "],[valuetype:" + dpMsg.mValueType + "],[value:" + dpMsg.mValue);
    	}
    	MsgHandle.OnReceiveDPMsg(dpMsg);
    }

    public static void OnACKDPMsg(long unDin, int type, DataPoint[] dpMsgs){
    	// Argument order changes here: the listener takes type first and the device id second.
    	ListenerHelper.getInstance().onSendDPMsgAck(type, unDin, dpMsgs);
    }

	public static void OnReceiveRawMsg(int cookie, long uin, byte[] pContent, int nLen) {
		// Raw payloads are wrapped by initRawMsg with both the array and the given length and
		// broadcast as "tds_receiveRawMsg".
		Intent intent = new Intent();
		intent.setAction("tds_receiveRawMsg");
		Bundle bundle = new Bundle();
		MsgPack msgpack = new MsgPack();
		msgpack.initRawMsg(cookie, uin, pContent, nLen);
		bundle.putSerializable("msgpack", msgpack);
		intent.putExtras(bundle);
		JNICallBackNotifyCenter.Notify(intent);
	}

	/** 
	 * CC接收应答
	 * @param cookie 消息唯一标识
	 * @param pReqBuffer 请求消息体
	 * @param nReqLen 请求消息体长度
	 * @param pRspBuffer 返回消息体
	 * @param nRspLen 返回消息体长度
	 * @param IsTimeout 是否超时
	 */
	public static void OnDatalineRecvCCReply(int cookie, byte[] pReqBuffer, int nReqLen, byte[] pRspBuffer, int nRspLen, boolean IsTimeout){

		// Request and response buffers go out under "reqBuff" and "rspBuff" with the timeout flag
		// under "isTimeout"; the action "tds_receiveDatalineCCReply" tells receivers this came
		// from the device-to-device path.
		Bundle bundle = new Bundle();
		bundle.putByteArray("reqBuff", pReqBuffer);
		bundle.putByteArray("rspBuff", pRspBuffer);
		bundle.putBoolean("isTimeout", IsTimeout);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setAction("tds_receiveDatalineCCReply");
		JNICallBackNotifyCenter.getInstance();
		JNICallBackNotifyCenter.Notify(intent);
	}

	/**CC接收推送消息
	 * @param unDeviceUin 设备id
	 * @param pReqBuffer 请求消息体
	 * @param nReqLen 请求消息体长度
	 */
	public static void OnDatalineRecvCCPush(long unDeviceUin,byte[] pReqBuffer, int nReqLen){
		// A push carries only the request buffer, under the same "reqBuff" key the reply
		// broadcasts use, with the action "tds_receiveDatalineCCPush".
		Bundle bundle = new Bundle();
		bundle.putByteArray("reqBuff", pReqBuffer);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setAction("tds_receiveDatalineCCPush");
		JNICallBackNotifyCenter.getInstance();
		JNICallBackNotifyCenter.Notify(intent);
	}

	/**
	 * CS接收应答
	 * @param cookie 消息唯一标识
	 * @param pReqBuffer 请求消息体
	 * @param nReqLen 请求消息体长度
	 * @param pRspBuffer 返回消息体
	 * @param nRspLen 返回消息体长度
	 * @param IsTimeout 是否超时
	 */
	public static void OnDatalineRecvCSReply(int cookie, byte[] pReqBuffer, int nReqLen, byte[] pRspBuffer, int nRspLen, boolean IsTimeout){
		// Same bundle layout as the CC reply, but under the action "tds_receiveDatalineCSReply" so
		// receivers can separate the two paths.
		Bundle bundle = new Bundle();        
		bundle.putByteArray("reqBuff", pReqBuffer);
		bundle.putByteArray("rspBuff", pRspBuffer);
		bundle.putBoolean("isTimeout", IsTimeout);        
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setAction("tds_receiveDatalineCSReply");
		JNICallBackNotifyCenter.getInstance();
		JNICallBackNotifyCenter.Notify(intent);
	}

	public static native boolean datalineSendCCMsg(long din, int cookie, byte[] buffer);
	public static native boolean datalineSendCSMsg(int cookie, int cmd, byte[] buffer);

	/**云端踢人回调
	 *@param type 踢出类型
	 *@param msg 踢人消息 
	 ***/
	public static void OnServerKickout(int type,String msg){
		// The kick-out type goes under "tds_Type" and the message text under "tds_Msg" for
		// receivers of "tds_KickOut".
		Intent intent = new Intent();
		intent.setAction("tds_KickOut");            
		Bundle bundle = new Bundle();
		bundle.putInt("tds_Type", type);
		bundle.putString("tds_Msg", msg);            
		intent.putExtras(bundle);  
		JNICallBackNotifyCenter.getInstance();
		JNICallBackNotifyCenter.Notify(intent);
	}

	/**视频通话回调
	 *@param bufdata 视频数据 
	 *@param bufsize 视频数据长度
	 *@param frameType 帧类型
	 *@param timeStamp 时间戳
	 ***/
	public static void onVideoData(byte[] bufdata, int bufsize,int frameType,int timeStamp){

		// The frame fields are placed in a nested Bundle stored under the extra "tds_NotifyData",
		// not in the intent's top-level extras, so receivers must read that extra as a Bundle
		// first.
		final Bundle bundle = new Bundle();
		bundle.putInt("tds_NotifyDataLength", bufsize);
		bundle.putInt("tds_FrameType", frameType);
		bundle.putInt("tds_TimeStamp", timeStamp);
		bundle.putByteArray("tds_NotifyDataValue", bufdata);
		final Intent intent = new Intent();
		intent.putExtra("tds_NotifyData", bundle);
		intent.setAction("tds_VideoData");
		JNICallBackNotifyCenter.getInstance();
		JNICallBackNotifyCenter.Notify(intent);
	}

	/**语音通话回调
	 * @param samples 音频数据
	 * @param nlen 数据长度
	 *
	 ***/
	public static void onAudioData(byte[]samples,int nlen){        
		// Uses the same nested "tds_NotifyData" layout as video, with only the length and the
		// sample bytes.
		Bundle bundle = new Bundle();
		bundle.putInt("tds_NotifyDataLength",nlen);
		bundle.putByteArray("tds_NotifyDataValue",samples);
		Intent intent = new Intent();
		intent.putExtra("tds_NotifyData", bundle);
		intent.setAction("tds_AudioData");
		JNICallBackNotifyCenter.getInstance();
		JNICallBackNotifyCenter.Notify(intent);
	}

	/**设置是否接收视频数据
	 ***/
	public static void setVideoReceiver(boolean isRecv){
	}
	/**关闭视频
	 *@param InMsgSession 会话标识
	 ***/
	public static void closeVideo(long InMsgSession){
	}

	/**打开视频
	 * @param InMsgSession 会话id
	 * @return 固定返回0
	 ***/
	public static int openVideo(long InMsgSession){
		return 0;
	}

	/**发送音频数据
	 *@param pData  音频数据
	 *@param nSize  音频数据数据长度
	 ***/
	public static void sendAudioData(byte[] pData, int nSize){

	}

	/**设置是否接收音频数据
	 *@param isRecv true为接收false为不接收
	 ***/
	public static void setAudioDataSink(boolean isRecv){
	}

	/**设置是否发送音频数据
	 *@param isSend true为发送false为不发送
	 ***/
	public static void setAudioDataSendByDefault(boolean isSend){
	}
	/**开启视频服务
	 *@param context Android上下文 
	 ***/
	public static void initVideo(Context context ,String Notifydata){
	}
	public static void OnTransferRequestResult(long InMsgSession, String ErrCode, String buff){
	}
	///////////////////////////////////////////////////////////////SmartLink接口///////////////////////////////////////////////
	/**启动扫描设备
	 *@param cookie 消息唯一标识
	 *@param vendor 终端品牌型号
	 *@param model 终端操作系统信息
	 ***/
	public static native void startDeviceScan(int cookie,String vendor,String model);
	/**启动局域网扫描设备
	 *@param cookie 消息唯一标识
	 *@param vendor 终端品牌型号
	 ***/
	public static native void startLanDeviceScan(int cookie,String vendor,int MaxNums);
	/**终止扫描设备
	 ***/
	public static native void stopDeviceScan();

	public static native void scanNearByDevice(boolean enable);

	/**绑定设备
	 *@param cookie 消息唯一标识
	 *@param productType 产品type
	 ***/
	public static native void startDeviceBind(int cookie,String deviceID,String bindType, int productType);

	/**开始配网
	 *@param wifiSid 终端所连WiFi名
	 *@param wifiPwd 终端所连WiFi密码
	 ***/
	public static native void startWifiConfig(int oid,byte[]wifiSid,byte[]wifiPwd,byte[]bindToken,int nWifiSidlen,short timeOut, int ComId);
	/**发送WiFi账号密码
	 *@param wifiSid 终端所连WiFi名
	 *@param wifiPwd 终端所连WiFi密码
	 ***/
	public static native void sendWifiInfo(byte[]wifiSid,byte[]wifiPwd,byte[]randData,int nWifiSidlen,short timeOut);
	
	/**更新设备状态
	 ***/
	public static native void updateDeviceStatus();
	
	public static native boolean fetchDeviceEntryInfoList();
	public static native DeviceEntryInfo[] getDeviceEntryInfoList();
	public static native boolean fetchPublicDeviceInfoList();
	public static native DevicePublicInfo[] getPublicDeviceInfoList();
	public static native boolean setRemark(String openid,int appid ,String remark);
	/**
	 * 解绑设备
	 */
	public static native boolean unBind(String openid, int appid);
	
	/**
	 * 停止smartlink配网
	 */
	public static native void stopSmartlink();
	
	/**
	 * 解绑多账号设备
	 */
	public static native void unBindMultiAccoundDevice();

	/**
	 * Only the error code and a length reach the listener; the list itself is not passed through
	 * this call.
	 */
	public static void OnMultiAccountDeviceListChange(int errCode, int len){
		ListenerHelper.getInstance().onMultiAccountDeviceList(errCode, len);
	}

	public static native int uploadLogs(String pBuionType, String pDocumentation);

	/**
	 * Upload result keyed by cookie, forwarded unchanged to the listener.
	 */
	static void onUploadLogs(int cookie, int err_code, String err_msg){
		ListenerHelper.getInstance().onUploadLogs(cookie,err_code,err_msg);
	}

	public static native int uploadLogToUls(String path, int type);

	static void onUploadLogToUls(int cookie, int err_code, String err_msg){
		ListenerHelper.getInstance().onUploadLogToUls(cookie,err_code,err_msg);
	}

	public static native short[] convertMsg2Voice(byte[] buffer,byte[] account,int length,short voiceTime,int sampleRate);
	
	/**
	 * cmd must be non-null, because equalsIgnoreCase is called on it whenever the start branch is
	 * not taken, including when voiceData is null.
	 */
	public static void onVoiceLinkNotify(String cmd, short[] voiceData){
		QLog.d("DeviceBindFlow", 2, "voiceLink cmd: " + cmd);
		Intent intent = new Intent();
		intent.setAction("tds_onVoiceLinkNotify");            
		Bundle bundle = new Bundle();
		bundle.putString("cmd", cmd);
		// Matching ignores case, so "START" also stores data; a start with null data and any
		// command other than start or stop leave the stored buffer unchanged.
		if (voiceData != null && cmd.equalsIgnoreCase("start")){
			TencentIMEngine.voiceData = voiceData;
		}else if(cmd.equalsIgnoreCase("stop")){
			TencentIMEngine.voiceData = null;
		}
		intent.putExtras(bundle);  
		JNICallBackNotifyCenter.getInstance();
		JNICallBackNotifyCenter.Notify(intent);
	}
	
	/**
	 * Returns the stored array itself, which is null before the first start with data and after a
	 * stop.
	 */
	public static short[] getVoiceLinkData(){
		return TencentIMEngine.voiceData;
	}
	
	public static void OnGetValidTokenForRenewA2(){
		ListenerHelper.getInstance().onGetValidTokenForRenewA2();
	}
	
	/**
	 * The info array may be null; it is forwarded as is with the cookie, error and message.
	 */
	public static void OnGetMusicPayInfo(int cookie , int err , String msg , TXMusicConfInfo[] info)
	{
		if(info != null){
			for(int i = 0 ; i < info.length; i++){
		
			}
		}
		ListenerHelper.getInstance().onGetPidMusicConfComplete(cookie,err, msg, info);
	}

	/**
	 * The music key is passed with the din it belongs to, so the listener can match it to a
	 * device.
	 */
	public static void onGetQQMusicKey(int cookie, int errCode, String errMsg, long din, String musicKey) {
		ListenerHelper.getInstance().onGetQQMusicKeyComplete(cookie, errCode, errMsg, din, musicKey);
	}

	public static void onCallbackLogin(int errCode) {
		ListenerHelper.getInstance().onLogin(errCode);
	}

	public static void OnRenewA2Result(int errCode) {
		ListenerHelper.getInstance().OnRenewA2CB(errCode);
	}

	public static void onCallabackOnlineStatus(int serviceId, int onlineType) {
		ListenerHelper.getInstance().onOnlineStatus(serviceId, onlineType);
	}

	public static void onCallbackKickOutMsg(String msg) {
		ListenerHelper.getInstance().onKickOutMsg(msg);
	}

	public static void onCallbackBindLoginInfo(int cookie, int errCode, String errMsg) {
		ListenerHelper.getInstance().onBindLoginInfoResult(cookie, errCode, errMsg);
	}

	public static void OnGetBindLoginInfo(int cookie, int errCode, int appId, int type, String openId, String token,
			String pf, String pfKey) {
		ListenerHelper.getInstance().onGetBindLoginInfoResult(cookie, errCode, appId, type, openId, token, pf, pfKey);
	}

	public static void onReceiveDiscoverSkill(String cmd) {
		ListenerHelper.getInstance().onReceiveDiscoverSkillMsg(cmd);
	}

	/**
	 * Pulls the current list from native code with getServerDeviceList and converts it to app-side
	 * DeviceInfo objects before anything else uses it.
	 */
	public static void onDeviceListChange() {
		DeviceInfo[] list = InnerTypeConvertUtil.convert(TencentIMEngine.getServerDeviceList());
		// The cache is emptied and refilled from the converted array, and the listener receives
		// that same array.
		mDeviceInfos.clear();
		for(DeviceInfo info : list) {
			mDeviceInfos.add(info);
		}
		ListenerHelper.getInstance().onDeviceListChange(list);
	}

	public static void onNFCDeviceListChange() {
		// Unlike the server list, the NFC list is converted and passed to the listener without
		// touching mDeviceInfos.
		DeviceInfo[] list = InnerTypeConvertUtil.convert(TencentIMEngine.getNFCDeviceList());
		ListenerHelper.getInstance().onNFCDeviceListChange(list);
	}

	public static void OnAdminUnBind(long din, int errCode, String errMsg) {
		ListenerHelper.getInstance().onAdminUnBind(din, errCode, errMsg);
	}

	public static void OnFetchBlueToothDeviceSessionKey(int rstCode, int state, String serialNum, byte[] svrEncryptData, byte[] sessionKey) {
		// Result code, state, serial number, server-encrypted data and session key go out under
		// "tds_SmartDevice_BlueToothDeviceSesssionKey"; the action string must be matched exactly
		// as spelled.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("tds_deviceoprstcode", rstCode);
		bundle.putInt("tds_State", state);
		bundle.putString("tds_DeviceSerialNum", serialNum);
		bundle.putByteArray("tds_SvrEncryptData", svrEncryptData);
		bundle.putByteArray("tds_SessionKey", sessionKey);
		intent.setAction("tds_SmartDevice_BlueToothDeviceSesssionKey");
		intent.putExtras(bundle);
		JNICallBackNotifyCenter.getInstance();
		JNICallBackNotifyCenter.Notify(intent);
	}

	public static void OnFetchBlueToothDeviceRealMac(int rstCode, String fakeMac, String realMac) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("tds_deviceoprstcode", rstCode);
		// The real MAC goes under "tds_macAddress" and the queried fake MAC under
		// "tds_fakeMacAddress", so receivers of "tds_onServerQueryMac" read the answer from the
		// first key.
		bundle.putString("tds_macAddress", realMac);
		bundle.putString("tds_fakeMacAddress", fakeMac);
		intent.setAction("tds_onServerQueryMac");
		intent.putExtras(bundle);
		JNICallBackNotifyCenter.getInstance();
		JNICallBackNotifyCenter.Notify(intent);
	}

	public static void OnRetCSDataPointForBlueTooth(int err_code, int cookie, long din, byte[] buffer, DataPoint dataPoint) {
		if (QLog.isColorLevel()) {
			// Logged only at color level; the broadcast below is sent regardless.
			QLog.d(TAG, 2, "=======================OnRetCSDataPointForBlueTooth:err_code[" + err_code + "] cookie[" + cookie + "] din[" + din + "]");
		}
		Intent intent = new Intent();
		intent.setAction("tds_sendCSDataPointMsgResult");
		Bundle bundle = new Bundle();
		bundle.putInt("cookie", cookie);
		// Only err_code 0 counts as success; any other value, negative or positive, gives false.
		bundle.putBoolean("bSendResult", err_code == 0);
		// The data point is stored as a Parcelable, so DataPoint must implement Parcelable for
		// this call to compile.
		bundle.putParcelable("dataPoint", dataPoint);
		bundle.putLong("din", din);
		intent.putExtras(bundle);
		JNICallBackNotifyCenter.getInstance();
		JNICallBackNotifyCenter.Notify(intent);
	}

	/**
	 * Builds one log line from the arguments, logs it at info level, then forwards all six
	 * arguments unchanged to the listener.
	 */
	private static void onFetchBinderList(long din, int ret, long seq, int nextIdx, long[] uins, int[] types) {
		StringBuilder builder = new StringBuilder();
		builder.append("din:" + din);
		builder.append(" ret:" + ret);
		builder.append(" seq:" + seq);
		builder.append(" nextIdx:" + nextIdx);
		// For uins {5, 7} the text becomes " uins:5,7," with a comma after each entry; for null it
		// becomes " uins:null" and the loop is skipped.
		builder.append(" uins:" + (uins == null ? "null" : ""));
		if (uins != null) {
			for (long uin : uins) {
				builder.append(uin + ",");
			}
		}
		Log.i(TAG, "onFetchBinderList: " + builder.toString());
		ListenerHelper.getInstance().onFetchBinderList(din, ret, seq, nextIdx, uins, types);
	}

	public static void onGetFeedList(int cookie, int errCode, int total, long serverTime, AIFeedInfo[] feeds) {
		ListenerHelper.getInstance().onGetFeedList(cookie, errCode, total, serverTime, feeds);
	}

	public static native int getAlarmList(long timestamp);

	public static native int addDeviceUserInfo(long din , TXAIAudioDeviceUserInfo info);
	public static native int editDeviceUserInfo(long din , TXAIAudioDeviceUserInfo info);
	public static native int deleteDeviceUserInfo(long din , TXAIAudioDeviceUserInfo info );
	public static native int getDeviceUserInfoList(long din);
	public static native int queryAppCurEnvType();

	public static native int fetchFeedList(long feedKey , long serverTime , int begin , int maxCount);
	public static native int delFeedsRecord(long feedKey , long serverTime);

	static void onAddDeviceUserInfo(int cookie, int errCode, long deviceId, String errMsg) {
		QLog.d("onAddDeviceUserInfo", 2 ,"cookie " + cookie + " errCode" +  errCode + " errText " + errMsg);
		ListenerHelper.getInstance().onAddDeviceUserInfo(cookie, errCode, deviceId, errMsg);
	}
	static void onEditDeviceUserInfo(int cookie, int errCode, long deviceId , String errMsg) {
		QLog.d("onEditDeviceUserInfo", 2 ,"cookie " + cookie + " errCode" +  errCode + " errText " + errMsg);
		ListenerHelper.getInstance().onEditDeviceUserInfo(cookie, errCode, deviceId, errMsg);
	}
	static void onDeleteDeviceUserInfo(int cookie, int errCode, long deviceId , String errMsg) {
		QLog.d("onDeleteDeviceUserInfo", 2 ,"cookie " + cookie + " errCode" +  errCode + " errText " + errMsg);
		ListenerHelper.getInstance().onDeleteDeviceUserInfo(cookie, errCode, deviceId, errMsg);
	}
	static void onGetDeviceUserInfoList(int cookie, int errCode, long deviceId , String errMsg , TXAIAudioDeviceUserInfo[] userInfos) {
		QLog.d("onGetDeviceUserInfoList", 2 ,"cookie " + cookie + " errCode" +  errCode + " errText " + errMsg + " userInfos " + Arrays.toString(userInfos));
		ListenerHelper.getInstance().onGetDeviceUserInfoList(cookie, errCode, deviceId, errMsg, userInfos);
	}

	static void onGetFriendList(int cookie, int err_code, String err_msg, TXNewAIAudioFriendInfo[] friend_array, int total) {
		ListenerHelper.getInstance().onGetFriendList(cookie, err_code, err_msg, friend_array, total);
	}

	static void onGetExtendInfo(int cookie, int err_code, long unDeviceId, String len, TXAIExtendInfo extInfo) {
		ListenerHelper.getInstance().onGetExtendInfo(cookie, err_code, len, unDeviceId, extInfo);
	}

	/**
	 * Alarms reach the listener as an ArrayList rather than an array.
	 */
	static void onGetAlarmList(int cookie, int errCode, long deviceId, TXNewAIAudioAlarmInfo[] alarmInfos) {
		if (alarmInfos != null) {
			for (int i = 0; i < alarmInfos.length; i++) {
			}
		}
		ArrayList<TXNewAIAudioAlarmInfo> alarmList = new ArrayList<TXNewAIAudioAlarmInfo>();
		if (alarmInfos != null) {
			// A null array leaves the list empty, so the listener always gets a non-null list; for
			// example two alarms give a list of size 2.
			Collections.addAll(alarmList, alarmInfos);
		}
		ListenerHelper.getInstance().onGetAlarmList(cookie, errCode, deviceId, alarmList);
	}

	static void onEditAlarmResult(int cookie, int err_code, String err_msg, long din, long seq_num, int oper_type) {
		// Logs the cookie-less summary of the edit at info level before forwarding every argument.
		Log.i(TAG, "onEditAlarmResult. errCode = " + err_code + ", errMsg = " + err_msg + ", din = " + din + ", id = " + seq_num + ", type = " + oper_type);
		ListenerHelper.getInstance().onEditAlarmResult(cookie, err_code, err_msg, din, seq_num, oper_type);
	}

	static void onOpPlayListItemsResult(int iOperType, int cookie, int error, String errorMsg, String[] play_list){
		Log.i(TAG, "onOpPlayListItemsResult. opType = " + iOperType + ", cookie = " + cookie + ", error = " + error + ", errorMsg = " + errorMsg + " playIds = " + Arrays.toString(play_list));
		// The listener receives the operation type, cookie and id list.
		ListenerHelper.getInstance().onOpPlayListItemsCallback(iOperType,cookie, play_list);
	}

	public static native int sendAIVocCmd(int type,String key ,String value);
	/**
	 * Private and not called from Java here; keep the name and signature. value is decoded as
	 * UTF-8 and must be non-null, or the String constructor throws. Java always supports UTF-8, so
	 * the catch is not reached in practice. The listener looks the callback up by iSeq, the
	 * sequence sendAIVocCmd returned.
	 */
	private static void onSendAIVocCmd(int iSeq, int ret, int type, String key ,byte[] value){
		try {
			// A null value makes the String constructor throw NullPointerException, which this
			// catch does not handle.
			String rsp = new String(value, "UTF-8");
			ListenerHelper.getInstance().onSendAIVocCmdResult(iSeq, ret, type, key, rsp);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private static void onAISendC2CMsgCallback(int iSeq, long unDeviceId, int iRet) {
		// C2C send results and incoming C2C and S2C messages go to TDC2CMsgManager rather than
		// ListenerHelper.
		TDC2CMsgManager.onSendC2CMsgResult(iSeq, unDeviceId, iRet);
	}

	private static void onAIRecvC2CMsg(long unDeviceId, TXAIC2CMsg cINC2CMsg) {
		TDC2CMsgManager.onReceiveC2CMsg(unDeviceId, cINC2CMsg);
	}
	private static void onAIRecvS2CMsg(TXAIC2CMsg cINC2CMsg) {
		TDC2CMsgManager.onReceiveS2CMsg(cINC2CMsg);
	}

	public static native int sendC2CMsg(long millis, TXAIC2CMsg cINC2CMsg);

	private static void onRecvReLoginOpenSdkEvent(){
		ListenerHelper.getInstance().onGetReLoginOpenEvent();
	}

	public  static  native  long uploadMiniFile(String pIdent, int playview);
	public  static  native  boolean sendCSMsg(String pDeviceType, int pid, int eventid, int fileType, byte[] buffer, int n);
	public  static  native  boolean sendOtaMsg(long dvcUin,int type);

	public static boolean isSupportVoiceLink(int pid) {
		// Returns true for a known product whose linkType is 1 or whose bindType is 8 or 9; for
		// example linkType 2 with bindType 8 still returns true.
		ProductInfo productInfo = getProductInfo(pid);
		return productInfo != null
				&& (productInfo.linkType == 1 || productInfo.bindType == 8 || productInfo.bindType == 9);
	}

	public static boolean isSupportBLELink(int pid) {
		// True only for a known product with linkType 4; a null product info gives false.
		ProductInfo productInfo = getProductInfo(pid);
		return productInfo != null && productInfo.linkType == 4;
	}

	public static boolean isSupportApLink(int pid) {
		// True only for a known product with linkType 2, so a product cannot pass both this and
		// the BLE check.
		ProductInfo productInfo = getProductInfo(pid);
		return productInfo != null && productInfo.linkType == 2;
	}

	public static native boolean isInApConfigWhenSupportBLELink(int pid);
	public static native long downloadMiniFile  (String pUrl, int pIdent);
	public static native String genDownloadMiniFileUrl(String pUrl, int pIdent);
	public static native void fetchMultiAccountDeviceList();


	public static native ProductNetLinkInfo getProductNetLinkInfo(int pid);
	public static native void sendCSDataPointMsgForBlueTooth(DataPoint tLanMsgHead,int eventId, long recvUin);
	public static native boolean sendCSDataPointMsg(DataPoint tMsgInfo,int type,int fileType, int eventId);
	public static native int sendCCDataPointMsg(DataPoint dataPoint, int cookie, long din, boolean flag, int type, int eventId);
	public static native int sendCCDataPointArrayMsg(DataPoint[] dataPoints, int cookie, long din, boolean flag, int type, int eventId);
	public static native boolean FreqCheckForSendDPMsg();
	public static native boolean fetchBlueToothDeviceSessionKey(int pid, String serialNum, byte[] data, byte[] key);
	public static native boolean fetchBlueToothDeviceRealMac(int pid, String fakeMac);

	public static native boolean qfindReportMyDev(String strInfoData, long[] unOpenUin, int unUinCount, String strAuthKey);
	
	public static native boolean qfindQueryLostStatus(long[] unOpenUin);
	
	public static native boolean qfindClearTrack(long unOpenUin);

	public static native int  AIAudioGetParam();
	public static native void AIAudioDataReport(String strData, int point);
	public static native void AIAudioReportPlayState(TXAINewAudioPlayState state);
	public static native void occupyMicrophone(long din, int type);
	public static native int UserCancellation(long lDin);
	public static native int queryOTAUpdate(String AppPlatformType, int productId, int iVersion);
	public static native int getQQMusicKey(String strSerialnum, String strTicket, String strCookie);
	public static native int GetQQMusicLoginStatusQrCode(String strAppParam);
	public static native int QQMusicLoginQrcodeAuthPoll(String strSession, String strXmlParam, String strJumpUrl);

	// 获取绑定的音乐信息
	public static native int GetBindQQMusicInfo();
	// 绑定音乐信息
	public static native int BindQQMusicInfo(String uinkey, String msgkey, String ticket);

	public static native void setApConfigMaxPollTime(int timeout);

	public static void onQueryOtaUpdate(int nResult, int nProductId, String strSerNum, int nNeedUpdate, String strTitle, String strDesc, String strUpdateTip, int nVersion, long nPkgSize, int nCookie, String strUrl)
	{
		// Logs every OTA query field at debug level under the tag "ota" before forwarding them in
		// the same order.
		QLog.d("ota", 2, "onQueryOtaUpdate, result=" + nResult + " productId" + nProductId +
				" serNum" + strSerNum + " queryResult" + nNeedUpdate + " title" + strTitle + " desc" + strDesc +
				" tip: " + strUpdateTip + " targetVer" + nVersion + " pkgSize" + nPkgSize +
				", cookie: " + nCookie + " , strUrl: " + strUrl);
		ListenerHelper.getInstance().onQueryOTAUpdate(nResult, nProductId, strSerNum, nNeedUpdate, strTitle, strDesc, strUpdateTip, nVersion, nPkgSize, nCookie, strUrl);
	}

	public static void onReceiveOtaMsg(OtaMsgPkg msg)
	{
		// msg must be non-null, since its fields are read for logging before the intent is built.
		QLog.d("ota", 2, "onReceiveOtaMsg,from="+msg.from+",cmd="+msg.cmd);
		Intent intent = new Intent();
		intent.setAction("android.intent.action.onReceiveOtaMsg");
		// putExtra accepts the message only as a Parcelable or Serializable, so OtaMsgPkg must
		// implement one of them.
		intent.putExtra("android.intent.extra.onReceiveOtaMsg.msg", msg);
		JNICallBackNotifyCenter.Notify(intent);
	}

	public static void onSendOtaMsgResult(long from, int cmd, int result)
	{
		QLog.d("ota", 2, "onSendOtaMsgResult "+from+" "+cmd+" "+result);
		Intent intent = new Intent();
		intent.setAction("android.intent.action.onSendOtaMsgResult");
		// Unlike the tds_ broadcasts, these values are set as three separate top-level intent
		// extras with no Bundle or MsgPack wrapper.
		intent.putExtra("android.intent.extra.onSendOtaMsgResult.cmd", cmd);
		intent.putExtra("android.intent.extra.onSendOtaMsgResult.from", from);
		intent.putExtra("android.intent.extra.onSendOtaMsgResult.result", result);
		JNICallBackNotifyCenter.Notify(intent);
	}

	public static void showNativeLog(int level, String tag, String str)
	{
		// Levels below 3 go to the error log and all others to debug; for example level 2 logs as
		// error and level 3 as debug.
		if(level < 3){
			QLog.e(tag, 2, str);
		}
		else{
			QLog.d(tag, 2, str);
		}
	}

	public static int OnGetServerTime() {
		// Whole seconds since the epoch, with the remainder dropped: 5,999 ms gives 5. The long
		// result is narrowed to int by the cast.
		return (int) (System.currentTimeMillis() / 1000);
	}

	public static void OnMiniFileTransferProgress(long nId, long nCurSndSize, long nFileSize){
		// Progress is reported by transfer id with bytes sent so far and the total size.
		ListenerHelper.getInstance().onMiniFileTransferProgress(nId, nCurSndSize, nFileSize);
	}

	public static void OnMiniFileTransferComplete(long nId, int nRet, String filepath) {
	}

	static void OnMiniFileTransferComplete(long nId, int nRet, String filepath, String strErrMsg){
		// The four-argument overload passes the id, result and file path to the listener; the
		// three-argument public overload above does nothing.
		ListenerHelper.getInstance().onUploadMiniFile(nId, nRet, filepath);
	}
	public static native int setAppEnv(int nEnv);
	public static native int eraseAIAppInfo(long din);

	public static void OnBindMusicInfoResult(int iCookie , int iRet, String bindRst) {
		ListenerHelper.getInstance().onBindQQMusicInfoCallback(iCookie,iRet, bindRst);
	}

	public static void OnGetBindMusicInfoResult(
			boolean bRet,
			String strMusicOpenId,
			String strMusicMsgOpenId,
			String fUserId,
			String fMsgUserId,
			String strErrInfo,
			boolean bBindRet,
			String changeMusicOpenId,
			String changeMusicMsgOpenId
	){
		ListenerHelper.getInstance().onGetBindQQMusicInfoCallback(bRet,strMusicOpenId,strMusicMsgOpenId,fUserId,fMsgUserId,strErrInfo,bBindRet, changeMusicOpenId,changeMusicMsgOpenId);
	}

	public static void OnUserCancellation(int iCookie ,int iRet, String errInfo){
		ListenerHelper.getInstance().onUserCancellationCallback(iCookie,iRet,errInfo);
	}

	public static void onGetQQMusicLoginStatusQrCode(int iCookie, int iRet, String errMsg, String qrCode, String session) {
		ListenerHelper.getInstance().onGetQQMusicLoginStatusQrCode(iCookie, iRet, errMsg, qrCode, session);
	}

	public static void onQQMusicLoginQrcodeAuthPoll(int iCookie, int iRet, String errMsg, String openId, String accessToken, long expireTime, String extInfo) {
		ListenerHelper.getInstance().onQQMusicLoginQrcodeAuthPoll(iCookie, iRet, errMsg, openId, accessToken, expireTime, extInfo);
	}

	public static native int sendAudioMsg  (long nId, String pIdent, int nAudiolen);

	public static native void setDeviceVasFlag(long lUin, int iMap, int iComId, int adminVasFlag);
	public static native int sendImageMsg  (long nId, String pIdent, String bCollection);
	public static native int sendVideoMsg  (long nId, String pIdent, long lTdwpathMD5, int lBusnissID, String lFileSize);

	public static native int setDeviceLocation(long din, String name, String lon, String lat, String addr);
	public static native int getDeviceLocation(long din);

	private static void OnGetDeviceLocationResult(int iCookie , int iRet, long dout, String unixTime, String lon, String lat, String addr) {
		ListenerHelper.getInstance().OnGetDeviceLocation(iCookie,iRet,dout,unixTime,lon,lat,addr);
	}

	private static void OnSetDeviceLocationResult(int iCookie , int iRet, long dout) {
		ListenerHelper.getInstance().OnSetDeviceLocation(iCookie,iRet,dout);
	}

	private static void OnQueryEnvTypeResult(int iCookie , int iRet, int envType) {
		ListenerHelper.getInstance().OnQueryEnvTypeResult(iCookie,iRet,envType);
	}

	private static void OnSetAppEnvResult(int iCookie, int iRet) {
		ListenerHelper.getInstance().OnSetAppEnvResult(iCookie,iRet);
	}

	private static void OnEraseAIAppInfoResult(int iCookie, int iRet) {
		// Erase, share and unshare results all use OnCommonRequestResult, so the listener can tell
		// them apart only by cookie.
		ListenerHelper.getInstance().OnCommonRequestResult(iCookie,iRet);
	}

	private static void OnDelFeedsRecord(int num, int iError){
		ListenerHelper.getInstance().onDelFeedsRecordResult(num, iError);
	}

	private static void OnShareDeviceToQQResult(int iCookie, int iRet) {
		ListenerHelper.getInstance().OnCommonRequestResult(iCookie,iRet);
	}

	private static void OnUnBindShareDeviceResult(int iCookie, int iRet) {
		ListenerHelper.getInstance().OnCommonRequestResult(iCookie,iRet);
	}

	private static void OnGetDeviceShareToken(int iCookie, int iError, int len, String info) {
		// Argument order changes here: the listener takes the error before the cookie.
		ListenerHelper.getInstance().OnGetDeviceShareToken(iError,iCookie,len,info);
	}

	private static void OnAuthRequestResult(long din, int code, String msg) {
		ListenerHelper.getInstance().OnAuthRequestResult(din, code, msg);
	}

	private static void OnAuthConfirmResult(long din, long unOpenId, int code) {
		ListenerHelper.getInstance().OnAuthConfirmResult(din, unOpenId,code);
	}
	
	private static void onSetName2Uin(int iCookie, int iRet) {
		ListenerHelper.getInstance().onSetName2UinResult(iCookie, iRet);
	}
	
	private static void OnGetRefreshRecvQQFriendList(int iCookie,int wret){
		ListenerHelper.getInstance().onGetRefreshRecvQQFriendList(iCookie, wret);
	}
	
	public static void onEditFriendInfo(int iCookie, int iErrorCode, long unOpenUin, String ErrMsg) {
		QLog.e(TAG,2,"onEditFriendInfo, cookie: " + iCookie + "err_code: " + iErrorCode + ",uin: " + unOpenUin);
		// Argument order changes here: the listener takes the error message before the uin. The
		// call is also logged at error level every time.
		ListenerHelper.getInstance().onEditFriendInfoComplete(iCookie, iErrorCode, ErrMsg, unOpenUin );
	}
	
	public static void onQQMsgCollectionList (int iCookie, int iErrorCode, String ErrMsg, int iType, int iUnit, TXNewAIAudioFriendInfo[] users, TXNewAIAudioFriendInfo[] masters){
		// Both users and masters arrays are passed unchanged, with type and unit, to the listener.
		ListenerHelper.getInstance().onGetProxyQQListComplete(iCookie, iErrorCode, ErrMsg, iType, iUnit, users, masters);
	}
	
	public static void onSetReceiveQQMsg (int iCookie, int iErrCode, String errMsg){
		ListenerHelper.getInstance().onSetProxyQQStateComplete(iCookie, iErrCode, errMsg);
	}
	public static void onGetReceiveQQMsg (int iCookie, int iErrCode, int iState, String errMsg){
		ListenerHelper.getInstance().onGetProxyQQStateComplete(iCookie, iErrCode, iState, errMsg);
	}

	public static void timePerfStart(String key){
		// Stores the milliseconds since boot from SystemClock.elapsedRealtime under the key,
		// replacing any earlier mark for that key; any exception is swallowed.
		try{
			timeRecord.put(key, SystemClock.elapsedRealtime());
		}catch(Exception e){
		}
	}

	public static void OnReceiveAIPushExtendBuf(byte[] extendBuf){
		if (QLog.isColorLevel()) {
			// extendBuf is dereferenced only when color logging is on.
			QLog.d(TAG,2,"OnReceiveAIPushExtendBuf extendBuf "+extendBuf.length);
		}
		ListenerHelper.getInstance().OnReceiveAIPushExtendBuf(extendBuf);
	}
	private static void OnGetImSDKSigInfo(int iCookie, int iRet, String pIdent){
		// Signature results for the two SDKs go to separate listener methods; the AV variant also
		// passes the app id.
		ListenerHelper.getInstance().OnGetImSigInfo(iCookie,iRet,pIdent);
	}
	private static void OnGetAvSDKSigInfo(int iCookie, int iRet, int appid, String pIdent){
		ListenerHelper.getInstance().OnGetAvSDKSigInfo(iCookie, iRet, appid, pIdent);
	}
	public static void OnNeedRefreshShortConnectionToken(int iRet){
		ListenerHelper.getInstance().onGetRefreshShortConnectionToken(iRet);
	}
	
	public static native void updateConfigTypeSupportBLELink(int pid, boolean flag);

	/**
	 * Filled during class initialization, so it exists before timePerfStart can run, even though
	 * it is declared after that method. Keys are caller-chosen labels and values are
	 * elapsedRealtime readings.
	 */
	private static HashMap<String, Long> timeRecord = new HashMap<String, Long>();

	public static native void statisticsPoint(String pid, String eventName, String clientVersion);
}
