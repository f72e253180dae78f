/*
 * Holds the text and settings shared by the device bind screens: error titles and messages,
 * per-mode prep and timeout copy, button labels, icon resource ids, timeouts and limits, and URL
 * templates. Every string is read from the application's resources once, when the class is first
 * loaded, through CommonApplication's app context. So that context must already exist before any
 * member of this class is touched. Later locale or resource changes are not picked up. The
 * non-final static ints and Strings act as mutable process-wide settings that any caller can
 * reassign.
 */
package unnamed;

import com.tencent.iot.base.CommonApplication;
import com.tencent.xiaowei.R;

public class BindStrings {
    /**
     * Static final initializers run in declaration order during class initialization, so a failure
     * here (such as a missing context) makes the whole class fail to load.
     */
    public static final String scanUnsupportTitle = CommonApplication.getAppContext().getResources().getString(R.string.device_scan_unsupport_title);
    public static final String scanUnsupportMsg = CommonApplication.getAppContext().getResources().getString(R.string.device_scan_unsupport_msg);
    public static final String unrecognizeDevice = CommonApplication.getAppContext().getResources().getString(R.string.device_unrecognize_device);
    public static final String invalidFetchInfo = CommonApplication.getAppContext().getResources().getString(R.string.device_invalid_fetch_info);
    public static final String invalidQrcodeTitle = CommonApplication.getAppContext().getResources().getString(R.string.device_invalid_qrcode_title);
    public static final String invalidQrcodeText = CommonApplication.getAppContext().getResources().getString(R.string.device_invalid_qrcode_text);
    /**
     * Same String object as invalidQrcodeTitle; no extra resource lookup is made.
     */
    public static final String invalidQrcodeTitleAlias = invalidQrcodeTitle;
    public static final String wrongQrcodeTitle = CommonApplication.getAppContext().getResources().getString(R.string.device_wrong_qrcode_title);
    public static final String fetchBindInfoFailTitle = CommonApplication.getAppContext().getResources().getString(R.string.fetch_bind_info_fail_title);
    public static final String fetchBindInfoFailText = CommonApplication.getAppContext().getResources().getString(R.string.fetch_bind_info_fail_text);
    /**
     * Reads the same resource id as unrecognizeDevice, so the text is equal but comes from a
     * separate lookup.
     */
    public static final String unrecognizeDeviceAlt1 = CommonApplication.getAppContext().getResources().getString(R.string.device_unrecognize_device);
    public static final String qrcodeExpiredPrompt = CommonApplication.getAppContext().getResources().getString(R.string.device_qrcodeexpiredprompt);
    public static final String unrecognizeDeviceAlt2 = CommonApplication.getAppContext().getResources().getString(R.string.device_unrecognize_device);
    public static final String qrcodeTokenInvalidPrompt = CommonApplication.getAppContext().getResources().getString(R.string.device_qrcodetokeninvalidprompt);
    public static final String unrecognizeDeviceAlt3 = CommonApplication.getAppContext().getResources().getString(R.string.device_unrecognize_device);
    public static final String crossNetBindNoUploadPrompt = CommonApplication.getAppContext().getResources().getString(R.string.device_crossnetbindnouploadprompt);
    /**
     * Points at the very same object as unrecognizeDevice, unlike the Alt fields, which each do
     * their own lookup.
     */
    public static final String unrecognizeDeviceAlias = unrecognizeDevice;
    public static final String invalidFetchInfoAlias = invalidFetchInfo;

    //语音配网
    public static final String defaultVoiceConfigNetPrepareBeforeTitle = CommonApplication.getAppContext().getResources().getString(R.string.default_voice_config_net_prepare_before_title);
    public static final String defaultVoiceConfigNetPrepareBeforeDesc = CommonApplication.getAppContext().getResources().getString(R.string.default_voice_config_net_prepare_before_desc);
    /**
     * Not final, so its value is shared by every reader of the class and stays 0 until some caller
     * assigns it.
     */
    public static int voiceNetPrepareFlag = 0;
    public static final String defaultVoiceConfigNetPrepareReadyTitle = CommonApplication.getAppContext().getResources().getString(R.string.default_voice_config_net_prepare_ready_title);
    public static final String defaultVoiceConfigNetPrepareReadyDesc = CommonApplication.getAppContext().getResources().getString(R.string.default_voice_config_net_prepare_ready_desc);
    /**
     * A drawable resource id, not text; it is mutable, so callers may swap in a different image.
     */
    public static int voiceLinkIconRes = R.drawable.remain_voicelink;
    //BLE蓝牙
    public static final String defaultBleConfigNetPrepareReadyTitle = CommonApplication.getAppContext().getResources().getString(R.string.default_ble_config_net_prepare_ready_title);
    public static final String defaultBleConfigNetPrepareReadyDesc = CommonApplication.getAppContext().getResources().getString(R.string.default_ble_config_net_prepare_ready_desc);
    public static int bleNetPrepareFlag = 0;
    //AP模式
    public static final String defaultApConfigNetPrepareBeforeTitle = CommonApplication.getAppContext().getResources().getString(R.string.default_ap_config_net_prepare_before_title);
    public static final String defaultApConfigNetPrepareBeforeDesc = CommonApplication.getAppContext().getResources().getString(R.string.default_ap_config_net_prepare_before_desc);
    public static int apNetPrepareFlag = 0;
    public static final String defaultApConfigNetPrepareReadyTitle = CommonApplication.getAppContext().getResources().getString(R.string.default_ap_config_net_prepare_ready_title);
    public static final String defaultApConfigNetPrepareReadyDesc = CommonApplication.getAppContext().getResources().getString(R.string.default_ap_config_net_prepare_ready_desc);
    //打开WiFi图片
    public static int openWifiIconRes = R.drawable.open_wifi_setting;
    //按钮文案
    public static final String configNetPrepareBeforeBtnTxt = CommonApplication.getAppContext().getResources().getString(R.string.config_net_prepare_before_btn_txt);
    public static final String configNetPrepareReadyBtnTxt = CommonApplication.getAppContext().getResources().getString(R.string.config_net_prepare_ready_btn_txt);
    public static final String bindFailCommonTitle = CommonApplication.getAppContext().getResources().getString(R.string.bind_fail_common_title);
    public static final String bindFailByOtherTitle = CommonApplication.getAppContext().getResources().getString(R.string.bind_fail_by_other_title);
    public static final String bindFailByOtherDescWx = CommonApplication.getAppContext().getResources().getString(R.string.bind_fail_by_other_desc_wx);
    public static final String bindFailByOtherDescQq = CommonApplication.getAppContext().getResources().getString(R.string.bind_fail_by_other_desc_qq);
    public static final String bindVoiceTimeoutTitle = CommonApplication.getAppContext().getResources().getString(R.string.bind_voice_timeout_title);
    public static final String bindVoiceTimeoutDesc = CommonApplication.getAppContext().getResources().getString(R.string.bind_voice_timeout_desc);

    public static final String bindApTimeoutTitle = CommonApplication.getAppContext().getResources().getString(R.string.bind_ap_timeout_title);
    public static final String bindApTimeoutDesc = CommonApplication.getAppContext().getResources().getString(R.string.bind_ap_timeout_desc);
    //bind fail 按钮文案
    public static final String bindFailBtnKnown = CommonApplication.getAppContext().getResources().getString(R.string.bind_fail_btn_known);
    public static final String bindFailBtnRetry = CommonApplication.getAppContext().getResources().getString(R.string.bind_fail_btn_retry);
    public static final String bindFailBtnUpdate = CommonApplication.getAppContext().getResources().getString(R.string.bind_fail_btn_update);
    public static final String bindFailBtnUseAp = CommonApplication.getAppContext().getResources().getString(R.string.bind_fail_btn_useAp);
    public static final String bindFailBtnSetWifi = CommonApplication.getAppContext().getResources().getString(R.string.bind_fail_btn_setWifi);
    public static final String bindFailRuleApEntryTitle = CommonApplication.getAppContext().getResources().getString(R.string.bind_fail_rule_ap_entry_title);
    public static final String bindSucTitle = CommonApplication.getAppContext().getResources().getString(R.string.bind_suc_title);
    public static final String bindedBySelfTitle = CommonApplication.getAppContext().getResources().getString(R.string.binded_by_self_title);
    public static final String bindSucBtnTitle = CommonApplication.getAppContext().getResources().getString(R.string.bind_suc_btn_title);
    public static final String bindStopVoicePrefixText = CommonApplication.getAppContext().getResources().getString(R.string.bind_stop_voice_prefix_text);
    /**
     * Non-final limits start at 120 for voice and 60 for AP, in the unit the names give; the last
     * two start at 100, and a caller may change any of them at runtime.
     */
    public static int voiceBindTimeoutSec = 120;
    public static int apBindTimeoutSec = 60;
    public static int bindRetryLimit = 100;
    public static int bindPollLimit = 100;

    //ble link support version
    public static short bleLinkVersion = (short) 0x3142;

    //蓝牙版本不同
    public static final String bleLinkVerNotSupportTitle=CommonApplication.getAppContext().getResources().getString(R.string.ble_link_ver_not_support_title);
    public static final String bleLinkVerNotSupportMsg=CommonApplication.getAppContext().getResources().getString(R.string.ble_link_ver_not_support_msg);
    //配网失败
    public static final String bleLinkConfigFailTitle =CommonApplication.getAppContext().getResources().getString(R.string.ble_link_config_fail_title);
    public static final String bleLinkConfigFailMsg=CommonApplication.getAppContext().getResources().getString(R.string.ble_link_config_fail_msg);
    //wifi未设置
    public static final String bleLinkWifiErrorTitle=CommonApplication.getAppContext().getResources().getString(R.string.ble_link_wifi_error_title);
    public static final String bleLinkWifiErrorMsg=CommonApplication.getAppContext().getResources().getString(R.string.ble_link_wifi_error_msg);
    public static final String bleLinkSmallMr2Title=CommonApplication.getAppContext().getResources().getString(R.string.ble_link_small_mr2_title);
    public static final String bleLinkSmallMr2Msg=CommonApplication.getAppContext().getResources().getString(R.string.ble_link_small_mr2_msg);
    //耳机配网的说明
    public static final String earPhoneSmallMr2Title=CommonApplication.getAppContext().getResources().getString(R.string.ear_phone_small_mr2_title);
    public static final String earPhoneSmallMr2Msg=CommonApplication.getAppContext().getResources().getString(R.string.ear_phone_small_mr2_msg);

    /**
     * Text for a toast; it is resolved at class load time like every other string here.
     */
    public static final String bindNoWifiToast = CommonApplication.getAppContext().getResources().getString(R.string.bind_no_wifi_toast);

    /**
     * Each template has one %s, which String.format fills with a single host argument to build the
     * request URL.
     */
    public static String linkInfoUrlFormat = "http://%s/getlinkInfo";
    public static String linkUrlFormat = "http://%s/link";

    /**
     * A fixed key string; it is not final, so every user of the key depends on nobody reassigning
     * it.
     */
    public static String bindTimeOutOrFailTypeKey = "BindTimeOutOrFailType";
}
