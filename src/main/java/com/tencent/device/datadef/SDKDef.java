/*
 * Groups integer code tables as constants inside nested classes and interfaces, so callers compare
 * results and build requests by number. Nothing here holds state or runs logic: each nested type
 * is only a namespace for one family of codes, such as scan results, cross-network detection
 * results, bind and product types, device operations, and OTA steps and commands. Values are
 * unique only within their own nested type. For example, 1 appears in several tables with
 * different meanings, so a code can only be read against the table it came from.
 */
package com.tencent.device.datadef;

public class SDKDef {

    /**
     * Scan outcome codes are split by sign: negative values are failures, 0 is success, and
     * positive values name the module the caller should move to next, such as network config, LAN,
     * BLE, bind or a native light app.
     */
    public class DeviceScanResult
    {
        public final static int DeviceScan_Ret_TimeOut = -1; //扫描结果，超时
        public final static int DeviceScan_FetchProduct_Error = -2; //扫描结果，拉取产品信息错
        public final static int DeviceScan_HasBinded_Error = -3;
        public final static int DeviceScan_BLE_Error = -4; //扫描结果，蓝牙错误
        public final static int DeviceScan_LanDevice_Error = -5;
        public final static int DeviceScan_Version_MisMatch = -6; //扫描设备版本不匹配
        public final static int DeviceScan_Ret_Suc = 0; //扫描结果，成功
        public final static int DeviceScan_Ret_Jump_NetConfig = 1;	// 需要跳转二维码配网
        public final static int DeviceScan_Ret_Jump_LAN = 2;		// 跳转局域网模块
        public final static int DeviceScan_Ret_Jump_BLE = 3; 		// 跳蓝牙模块
        public final static int DeviceScan_Ret_Jump_Bind = 4; 	    // 跳绑定
        public final static int DeviceScan_Ret_Jump_LightApp = 5; 	// 跳原生小应用
        public final static int DeviceScan_Ret_Binded_By_Other = 6; // 已被他人绑定
        /**
         * Declared after the positive codes but still a failure in the negative range, taking -7
         * after the -6 version mismatch; the next free negative value is -8.
         */
        public final static int DeviceScan_CrossNetDetect_Error = -7; // 跨网重复查询
    }

    /**
     * The small values 1 and 2 cover a failed request and the overall timeout, while the larger
     * codes sit beside them with no shared range, so callers must test each exact value rather
     * than a range.
     */
    public class DeviceCrossNetDetectResult
    {
        public final static int DeviceScan_Ret_CrossNet_NoToken_Expire = 35; 		// 无token，或者过期
        public final static int DeviceScan_Ret_CrossNet_Token_Invalid = 39;		// token无效
        public final static int DeviceScan_Ret_CrossNet_NoUpload = 54;		// device未上报
        public final static int DeviceScan_Ret_CrossNet_PollTimeOut = 58;	// device上报查询超时
        public final static int DeviceScan_Ret_CrossNet_Proto_Error = 1;    // 某次请求返回错误
        public final static int DeviceScan_Ret_CrossNet_TimeOut = 2;    // 达到查询用户token中的超时时间
    }

    /**
     * Status codes are sparse and not declared in numeric order (100 comes after 101), so only
     * exact comparisons are meaningful; no arithmetic or range check over them holds.
     */
    public class UserStatus {
        public static final int STATUS_ONLINE = 10;
        public static final int STATUS_OFFLINE = 20;
        public static final int STATUS_AWAY = 30;
        public static final int STATUS_INVISIBLE = 40;
        public static final int STATUS_BUSY = 50;
        public static final int STATUS_QME = 60;
        public static final int STATUS_DONTBOTHER = 70;
        public static final int STATUS_MOBILE = 90;
        public static final int STATUS_IPHONE = 91;
        public static final int STATUS_WEIXINOFFLINE = 95;
        public static final int STATUS_IPHONEOFFLINE = 101;
        public static final int STATUS_MESSAGE = 100;
        public static final int STATUS_IPHONEQQ = 201;
        public static final int STATUS_MSFOFFLINE = 250;
    }

    /**
     * As an interface, each field is implicitly public static final; 0 marks an unknown link type.
     */
    public interface DeviceLinkType
    {
        int DeviceLinkType_Unknown = 0;
        int DeviceLinkType_VoiceLink = 1;
        int DeviceLinkType_AP = 2;
        int DeviceLinkType_Self = 3;
        int DeviceLinkType_BLE = 4;
    }

    /**
     * Values 0 to 2 report the network config itself, while 3 to 5 report a bind and split it by
     * who owns the bound device.
     */
    public class DeviceConfigResult
    {
        public final static int DeviceConfig_Suc= 0;	//二维码扫描结果：成功
        public final static int DeviceConfig_Error= 1;     //二维码扫描结果 :错误
        public final static int DeviceConfig_Timeout= 2;		//二维码扫描结果 ：超时
        public final static int DeviceConfig_Bind_Suc= 3;	//二维码扫描结果 ：绑定成功
        public final static int DeviceConfig_Binded_By_Self = 4;	// 绑定上自己的设备
        public final static int DeviceConfig_Binded_By_Other = 5; // 绑定上别人的设备
    }

    /**
     * Transport codes run 1 to 9 without gaps; OTHER is 1000, leaving 10 to 999 unused.
     */
    public class DeviceBindType
    {
        /**
         * Wi-fi路由器
         */
        public final static int WIFI_ROUTER = 1;

        /**
         * SMART CONFIG SOFT AP
         */
        public final static int WIFI_SOFTAP = 2;

        /**
         * Wi-fi局域网广播
         */
        public final static int WIFI_BROASTCAST = 3;

        /**
         * 蓝牙(ble)
         */
        public final static int BLUETOOTH = 4;

        /**
         * 2G3G
         */
        public final static int GSM = 5;

        /**
         * 有线方式
         */
        public final static int WIRED = 6;

        /**
         * Wi-fi局域网广播rtos
         */
        public final static int WIFI_BROASTCAST_RTOS = 7;

        /**
         * Wi-fi局域网广播rtos码语
         */
        public final static int WIFI_BROASTCAST_RTOS_VOICE = 8;

        /**
         * Wi-fi局域网广播码语
         */
        public final static int WIFI_BROASTCAST_VOICE = 9;


        /**
         * 其他
         */
        public final static int OTHER = 1000;
    }

    /**
     * Product types run 0 to 4, and BT_SPEAKER is written in hex as 0x0B, which is 11, so it does
     * not follow on from CLOUD.
     */
    public class DeviceProductType
    {
        /**
         * 具备wifi能力的产品方案
         */
        public final static int WIFI = 0;
        /**
         * 具备3G上网能力的产品方案
         */
        public final static int SIMCARD = 1;
        /**
         * 蓝牙型产品方案
         */
        public final static int BLUETOOTH = 2;
        /**
         *	分享型产品方案
         */
        public final static int SHARE = 3;

        /**
         * 云共享型产品方案
         */
        public final static int CLOUD = 4;


        /**
         * 音箱类
         */
         public static final int BT_SPEAKER = 0x0B;

    }

    /**
     * Values ascend from unbound 1 through binding 2 to bound 3, though they are declared here in
     * reverse order.
     */
    public class DeviceStatus
    {
        public static final int DeviceStatus_Binded = 3;
        public static final int DeviceStatus_Binding = 2;
        public static final int DeviceStatus_UnBinded = 1;
    }

    /**
     * Operation codes jump from 5 to 10 and skip 12, so they cannot serve as array indexes or be
     * iterated as a range.
     */
    public class DeviceOp
    {
        public final static int DeviceOp_Reg = 1;                       //注册
        public final static int DeviceOp_Bind = 2;                      //绑定
        public final static int DeviceOp_Erase = 3;                     //解绑
        public final static int DeviceOp_SetRemark = 4;                 //修改备注名
        public final static int DeviceOp_FetchProductInfo = 5;          //获取产品信息
        public final static int DeviceOp_FetchDeviceList = 10;          //获取用户绑定设备列表
        public final static int DeviceOp_FetchOnlineStatus = 11;        //获取用户绑定设备在线状态
        public final static int DeviceOp_FetchDeviceEntryList = 13;     //获取设备入口信息
        public final static int DeviceOp_FetchPublicDeviceList = 14;    //获取公共设备列表
    }

    /**
     * Only 0, 1 and 3 are defined; the value 2 has no meaning in this table.
     */
    public interface OTACommandResult {
        int DEVICE_OTA_RESULT_OK = 0; // 一切正常
        int DEVICE_OTA_RESULT_ERROR = 1; // 异常
        int DEVICE_OTA_RESULT_TIMEOUT = 3; // 超时
    }

    /**
     * Steps start at 1, not 0, and the last two carry the final OTA outcome: success 6 or failure
     * 7.
     */
    public interface DeviceOTAStep {
        int OTA_STEP_UNKNOWN = 1;
        int OTA_STEP_DOWNLAODING = 2;
        int OTA_STEP_DOWNlOADED = 3;
        int OTA_STEP_DOWNLOAD_ERROR = 4;
        int OTA_STEP_DOING = 5; // ota 真实进度更新，也都需要调用，OTA组件的功能
        int OTA_STEP_RESULT_OK = 6; // OTA的结果回复，直接抛出最终设备OTA结果
        int OTA_STEP_RESULT_ERROR = 7; //OTA结果失败
    }

    /**
     * Command codes run 1 to 8 without gaps; the misspelled names are the identifiers callers must
     * use as they stand.
     */
    public interface DeviceOTACommand {
        int OTA_COMMAND_QUERY_OTA_STATE = 1;
        int OTA_COMMAND_NOTITY = 2;
        int OTA_COMMAND_DOWNLAOD_PROGRESS = 3;
        int OTA_COMMAND_DOWNLAOD_COMPLETE = 4;
        int OTA_COMMAND_START_OTA = 5; //开始ota
        int OTA_COMMAND_REPORT_RESULT = 6; //结果上报
        int OTA_COMMAND_STOP_DOWNLAOD = 7; //停止下载
        int OTA_COMMAND_RESET_STEP = 8; //重置步骤
    }

}
