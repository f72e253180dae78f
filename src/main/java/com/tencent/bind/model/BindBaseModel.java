/*
 * Holds the state of one device binding session as a process-wide singleton and drives its steps.
 * A session starts from a scanned pid, serial number and token, then moves on to a Wi‑Fi
 * configuration path: voice, BLE or AP hotspot. Results come back as bundles or callbacks and are
 * turned into listener events. The pid, serial number, token, Wi‑Fi credentials and the last
 * result bundle are shared across these steps, and later steps read what earlier steps stored.
 * reset() clears the session, stops the AP worker thread and unregisters the online-status
 * callback.
 */
package com.tencent.bind.model;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.tencent.bind.activity.DeviceBindPrepareRemaindAC;
import com.tencent.bind.activity.WifiDeviceBindActivity;
import com.tencent.bind.ui.StatableSpanTextView;
import com.tencent.device.JNICallCenter.TencentIMEngine;
import com.tencent.device.QLog;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.device.datadef.ProductInfo;
import com.tencent.device.datadef.ProductNetLinkInfo;
import com.tencent.iot.activities.DecoderActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.earphone.utils.HandlerUtils;
import com.tencent.xiaowei.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BindFailListener;
import unnamed.BindStatusListener;
import unnamed.BindStrings;
import unnamed.BindTimeOutOrFailData;
import unnamed.BleLinkManager;
import unnamed.AudioPlayer;
import unnamed.CryptoUtil;
import unnamed.DeviceBindEventHandler;
import unnamed.DeviceFoundCallback;
import unnamed.DeviceScanListener;
import unnamed.NetworkUtils;
import unnamed.ProductInfoListener;
import unnamed.RetryHttpClient;
import unnamed.WifiChangeUtil;

/**
 * Lazily created singleton. Every step reads and writes the same fields, so callers must call
 * reset() between binding sessions or a new flow sees the old pid, credentials and flags.
 */
public class BindBaseModel {

    private static final String TAG = "BindBaseModel";

    /**
     * Volatile so that the double-checked locking in getInstance() publishes a fully constructed
     * object to other threads.
     */
    private static volatile BindBaseModel instance;
    /**
     * Zero means no bind info has been set; startDeviceScan() treats it as a parameter failure.
     * Volatile because HTTP and BLE callbacks on other threads read and replace the scan fields.
     */
    private volatile int devicePid = 0;
    private volatile String deviceSerialNumber = null;
    /**
     * Replaced by the AP getlinkInfo reply or the BLE onSnToken callback, then passed to the
     * engine scan; startDeviceScan() turns null or empty into "".
     */
    private volatile String token = null;
    /**
     * Taken from the latest result bundle. buildBindByOtherMessage() reads it to word the "bound
     * by someone else" tip, and zero means no message is built.
     */
    private long binderUin = 0;

    /**
     * Read from the scan result bundle and passed to startDeviceBind(), so the scan result must be
     * processed before binding starts.
     */
    private int productType = 0;

    /**
     * Last bundle given to handleBindFlowResult(). The delayed scan processing and the
     * config-result branch for code 5 both read it later.
     */
    private Bundle bindBundle;

    /**
     * Device id from the latest bind-flow bundle. getLong returns 0 when the key is absent.
     */
    private long deviceBindDin = 0;
    private int bindResult = 0;
    private String ssid;
    private String password;
    /**
     * Chooses the "ready" wording in fetchLinkStepInfo() for voice-capable devices. Every failure
     * path sets it back to false.
     */
    private boolean bindByOther = false;
    private boolean isEarphoneScan = false;
    private String deviceName = "";
    /**
     * Worker thread and handler that exist only while an AP link runs. They carry the AP timeout
     * runnable, and releaseApHandlerThread() tears them down.
     */
    private HandlerThread apHandlerThread;
    private Handler apHandler;
    /**
     * Set once the link request succeeds and the phone is switched back to the home Wi‑Fi.
     * retryApDeviceScanOnWifi() consumes it, so a rescan is started at most once per link.
     */
    private boolean apLinkSent = false;
    /**
     * Millisecond start times for the AP link, BLE link and voice Wi‑Fi config. They are used to
     * compute elapsed seconds for reports and for remaining poll budgets.
     */
    private long apStartTime = 0;
    private long bleStartTime = 0;
    private long wifiConfigStartTime = 0;

    /**
     * Registered in startApLink(). The tiny and status arguments are only logged, so any
     * online-status change triggers a retry check, and that check decides whether to act.
     */
    private TDAppsdk.IOnlineStatusCallback onlineStatusCallback = new TDAppsdk.IOnlineStatusCallback() {
        @Override
        public void onOnlineStatus(int tiny, int newStatus) {
            QLog.e(TAG, "aplink newStatus: " + newStatus);
            retryApDeviceScanOnWifi();
        }
    };

    private WifiManager wifiManager;

    /**
     * Caches the Wi‑Fi system service from the application context. getCurrentWifiSsid() falls
     * back to an empty name if it is null.
     */
    private BindBaseModel() {
        wifiManager= (WifiManager) CommonApplication.application.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Success kinds passed to onBindSucceeded: a fresh bind, or a device that was already bound by
     * this user.
     */
    public enum BindSucOrBySelfType {
        BIND_SUC,
        BINDED_BY_SELF
    }

    /**
     * Failure and timeout reasons. getTimeOutOrFailInfo() turns each one into tip text, a button
     * and a jump target.
     */
    public enum BindTimeOutOrFailType {
            SELFBIND_FAIL,
            SELFBIND_BY_OTHER,
            BIND_BLE_WRONG_WIFI,
            BIND_BLE_LOWER_MR2,
            BIND_BLE_VER_MISMATCH,
            BIND_BLE_TIMEOUT,
            BIND_VOICE_BY_OTHER,
            BIND_VOICE_FAIL,
            BIND_VOICE_TIMEOUT,
            BIND_AP_CONN_FAIL,
            BIND_AP_CONN_TIMOUT,
            EAR_PHONE_LOWER_MR2
    }

    /**
     * Builds the data for a failure page. Fields a case does not set stay "" or null, and every
     * case uses the same drawable. For the "by other" types the description depends on binderUin,
     * so it must be called after the result carrying binderUin has been handled.
     */
    public BindTimeOutOrFailData getTimeOutOrFailInfo(BindTimeOutOrFailType type) {
        String bindTipTitle = "";
        CharSequence bindTipDesc = "";
        String bindTipButton = "";
        CharSequence bindTipBottom = "";
        Class bindTipButtonJump = null;
        Bundle bundle = null;
        Bundle bundleBtn = null;
        // Each case fills its own subset. For example, BIND_BLE_LOWER_MR2 puts ApConfigInBLE in
        // the page bundle, while BIND_BLE_TIMEOUT puts it in bundleBtn and also adds a colored
        // bottom line.
        switch (type) {
            case SELFBIND_FAIL:
                bindTipTitle = BindStrings.bindFailCommonTitle;
                bindTipButton = BindStrings.bindFailBtnRetry;
                bindTipButtonJump = DecoderActivity.class;
                bundle = null;
                break;
            case SELFBIND_BY_OTHER:
            case BIND_VOICE_BY_OTHER:
                bindTipTitle = BindStrings.bindFailByOtherTitle;
                // Can be null when binderUin is 0, so the description may be null rather than "".
                bindTipDesc = buildBindByOtherMessage();
                bindTipButton = BindStrings.bindFailBtnKnown;
                break;
            case BIND_BLE_LOWER_MR2:
                bindTipTitle = BindStrings.bleLinkSmallMr2Title;
                bindTipDesc = BindStrings.bleLinkSmallMr2Msg;
                bindTipButton = BindStrings.bindFailBtnUseAp;
                bindTipButtonJump = DeviceBindPrepareRemaindAC.class;
                bundle = new Bundle();
                bundle.putBoolean("ApConfigInBLE", true);
                break;
            case BIND_BLE_WRONG_WIFI:
                bindTipTitle = BindStrings.bleLinkWifiErrorTitle;
                bindTipDesc = BindStrings.bleLinkWifiErrorMsg;
                bindTipButton = BindStrings.bindFailBtnRetry;
                bindTipButtonJump = WifiDeviceBindActivity.class;
                break;
            case BIND_BLE_VER_MISMATCH:
                bindTipTitle = BindStrings.bleLinkVerNotSupportTitle;
                bindTipDesc = BindStrings.bleLinkVerNotSupportMsg;
                bindTipButton = BindStrings.bindFailBtnUpdate;
                break;
            case BIND_VOICE_FAIL:
                bindTipTitle = BindStrings.bindFailCommonTitle;
                bindTipButton = BindStrings.bindFailBtnRetry;
                bindTipButtonJump = DeviceBindPrepareRemaindAC.class;
                bundle = null;
                break;
            case BIND_VOICE_TIMEOUT:
                bindTipTitle = BindStrings.bindVoiceTimeoutTitle;
                bindTipDesc = BindStrings.bindVoiceTimeoutDesc;
                bindTipButton = BindStrings.bindFailBtnRetry;
                bindTipButtonJump = DeviceBindPrepareRemaindAC.class;
                break;
            case BIND_AP_CONN_FAIL:
                bindTipTitle = BindStrings.bindFailCommonTitle;
                bindTipButton = BindStrings.bindFailBtnRetry;
                bindTipButtonJump = DeviceBindPrepareRemaindAC.class;
                break;
            case BIND_AP_CONN_TIMOUT:
                bindTipTitle = BindStrings.bindApTimeoutTitle;
                bindTipDesc = BindStrings.bindApTimeoutDesc;
                bindTipButton = BindStrings.bindFailBtnRetry;
                bindTipButtonJump = DeviceBindPrepareRemaindAC.class;
                break;
            case BIND_BLE_TIMEOUT:
                bindTipTitle = BindStrings.bleLinkConfigFailTitle;
                bindTipDesc = BindStrings.bleLinkConfigFailMsg;
                bindTipButton = BindStrings.bindFailBtnRetry;
                // The bottom text is a spannable whose first six characters are colored, built by
                // buildBleTimeoutMessage().
                bindTipBottom = buildBleTimeoutMessage();
                bundle = null;
                bundleBtn = new Bundle();
                bundleBtn.putBoolean("ApConfigInBLE", true);
                bindTipButtonJump = WifiDeviceBindActivity.class;
                break;
            case EAR_PHONE_LOWER_MR2:
                bindTipTitle = BindStrings.earPhoneSmallMr2Title;
                bindTipDesc = BindStrings.earPhoneSmallMr2Msg;
                bindTipButton = BindStrings.bindFailBtnKnown;
                break;
        }
        BindTimeOutOrFailData data =
                new BindTimeOutOrFailData(bindTipTitle, bindTipDesc, R.drawable.binder_by_other_img, bindTipButton,
                        bindTipBottom, bindTipButtonJump, bundle, bundleBtn);
        return data;
    }

    /**
     * Double-checked locking: the unsynchronized check avoids the lock after creation, and the
     * second check inside the lock stops two threads from each creating an instance.
     */
    public static BindBaseModel getInstance() {
        if (null == instance) {
            synchronized (BindBaseModel.class) {
                if (null == instance) {
                    instance = new BindBaseModel();
                }
            }
        }
        return  instance;
    }

    /**
     * Tells the engine to drop BLE support for the current pid before the pid is cleared; zeroing
     * it first would update pid 0 instead. deviceBindDin and productType are not touched here.
     */
    public void reset() {
        TencentIMEngine.updateConfigTypeSupportBLELink(devicePid, false);
        devicePid = 0;
        deviceSerialNumber = null;
        token = null;
        binderUin = 0;
        bindResult = 0;
        bindBundle = null;
        ssid = null;
        password = null;
        bindByOther = false;
        isEarphoneScan = false;
        deviceName = "";
        // Stops the AP thread and drops any pending AP timeout, so a timeout from an old session
        // cannot fire into a new one.
        releaseApHandlerThread();
        apLinkSent = false;
        apStartTime = 0;
        bleStartTime = 0;
        wifiConfigStartTime = 0;
        TDAppsdk.unRegisterOnlineStatusChange(onlineStatusCallback);
    }

    /**
     * Stores the values exactly as given, including null. startDeviceScan() later validates the
     * pid and replaces a null serial number or token with "".
     */
    public void setBindInfo(int pid, String serialNumber, String bindToken) {
        devicePid = pid;
        deviceSerialNumber = serialNumber;
        token = bindToken;
        QLog.e(TAG, "setBindInfo mDevicePid = " + devicePid + " ; deviceSerialNumber = " + deviceSerialNumber);
    }

    public int getDevicePid() {
        return devicePid;
    }

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    public long getDeviceBindDin() {
        return deviceBindDin;
    }

    /**
     * Returns the current Wi‑Fi name, or a fixed "not connected" text. On API 27 it reads the
     * active network's extra info; on other versions it reads the SSID from WifiManager.
     */
    public String getCurrentWifiSsid() {
        String currentWifiName = "";
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            ConnectivityManager manager =
                    (ConnectivityManager) CommonApplication.application.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != manager) {
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (null != networkInfo && networkInfo.isConnected()) {
                    currentWifiName = networkInfo.getExtraInfo();
                }
            }
        } else if (null != wifiManager) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (null != wifiInfo) {
                currentWifiName = wifiInfo.getSSID();
            }
        }
        // Strips one pair of surrounding quotes, for example "\"HomeNet\"" becomes "HomeNet".
        // Names without quotes on both ends are left as they are.
        if (null != currentWifiName && currentWifiName.startsWith("\"") && currentWifiName.endsWith("\"")) {
            currentWifiName = currentWifiName.substring(1, currentWifiName.length() - 1); // wifi返回的名称前后都会带双引号，去掉
        }
        // The framework reports this placeholder when the SSID cannot be read. It is shown the
        // same way as no connection.
        if ("<unknown ssid>".equals(currentWifiName)) {
            return "未连接WiFi";
        }
        if (TextUtils.isEmpty(currentWifiName)) {
            return "未连接WiFi";
        }
        return currentWifiName;
    }

    /**
     * Returns "" when the network type is 1. Otherwise it formats the no-Wi‑Fi toast with 2, 3 or
     * 4; any type other than 1, 2 or 3, for example 5, is shown as 4.
     */
    public String getSignalStrengthText() {
        String strengthText = "";
        if (NetworkUtils.getNetworkTypeOrDefault(CommonApplication.application) != 1) {
            int netType;
            if (NetworkUtils.getNetworkTypeOrDefault(CommonApplication.application) == 2) {
                netType = 2;
            } else if (NetworkUtils.getNetworkTypeOrDefault(CommonApplication.application) == 3) {
                netType = 3;
            } else {
                NetworkUtils.getNetworkTypeOrDefault(CommonApplication.application);
                netType = 4;
            }
            strengthText = String.format(BindStrings.bindNoWifiToast, String.valueOf(netType));
        }
        return strengthText;
    }

    /**
     * An empty ssid leaves the previously stored ssid unchanged, while an empty password always
     * becomes "". Each value is encoded to bytes with the platform default charset and decoded
     * again as UTF-8.
     */
    public void setWifiCredentials(String ssid, String pwd) {
        try {
            if (!TextUtils.isEmpty(ssid)) {
                this.ssid = new String(ssid.getBytes(), "UTF-8");
            }
            if (!TextUtils.isEmpty(pwd)) {
                this.password = new String(pwd.getBytes(), "UTF-8");
            } else {
                this.password = "";
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Never returns null, even before any credentials are set.
     */
    public String getWifiPassword() {
        return TextUtils.isEmpty(password) ? "" : password;
    }

    /**
     * Only a result_code of 0 (the default when the key is missing) loads product info. The
     * listener then gets deviceName, which keeps its earlier value if the engine returns null; a
     * null bundle is ignored.
     */
    public void handleFetchProductInfoResult(Bundle ret, ProductInfoListener listener) {
        if (ret != null) {
            int result = ret.getInt("result_code", 0);
            QLog.e(TAG, 2, "here we check fetch productInfo success, it is important, result: " + result);
            if (result == 0) {
                ProductInfo info = TencentIMEngine.getProductInfo(devicePid);
                if (info != null) {
                    deviceName = info.deviceName;
                }
                if (listener != null) {
                    listener.onProductNameFetched(deviceName);
                }
            } else {
                QLog.e(TAG, 2, "here we check fetch productInfo fail");
            }
        }
    }

    /**
     * Stores the bundle and the device id, then dispatches on the cmd string, ignoring case. Scan
     * results are handled after a 500 ms delay, config results at once, and bind results by
     * mapping 0 to onUseAp and anything else to SELFBIND_FAIL.
     */
    public void handleBindFlowResult(Bundle result, BindStatusListener listener) {
        if (null != result) {
            bindBundle = result;
            String cmd = bindBundle.getString("cmd");
            deviceBindDin = bindBundle.getLong("deviceId");
            QLog.w(TAG, "mDeviceBindDin: " + deviceBindDin);

            if ("SD_DEVICE_BIND_FLOW_SCAN".equalsIgnoreCase(cmd)) {
                QLog.e(TAG, 2, "receive scan ResultData , success!!!!!!");
                // The QR result is reported at once with the stored pid and serial number. The
                // delayed runnable reads bindBundle only when it runs, so it sees whichever bundle
                // was stored last.
                final int errCode = bindBundle.getInt("errorCode", 0);
                DeviceBindEventHandler.getInstance().reportQrcodeResult(errCode, devicePid,
                        deviceSerialNumber);
                // the scan result is processed after a short delay on the main thread
                HandlerUtils.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        processBindFlowResult(listener);
                    }
                }, 500);
            } else if ("SD_DEVICE_BIND_FLOW_CONFIG".equalsIgnoreCase(cmd)) {
                int configResult = result.getInt("result", 0);
                QLog.e(TAG, 2, "receive config ResultData ,result: " + configResult + ",success!!!!!!");
                processBindFlowConfigResult(configResult, listener);
            } else if ("SD_DEVICE_BIND_FLOW_BIND".equalsIgnoreCase(cmd)) {
                int bindResult = result.getInt("result", 0);
                QLog.e(TAG, 2, "receive AppBind ResultData, bind din: " + deviceBindDin + ",result: " + bindResult + "<<>>!!!");
                if (listener != null) {
                    if (bindResult == 0) {
                        DeviceBindEventHandler.getInstance().updateDeviceListAfterBind();
                        listener.onUseAp();
                    } else {
                        listener.onBindFailed(BindTimeOutOrFailType.SELFBIND_FAIL);
                    }
                }
            }
        }
    }

    /**
     * Reports the config outcome with the elapsed time since gotoVoiceLink() in whole seconds (for
     * example, 42 750 ms gives 42), then maps codes: 3 → BIND_SUC, 4 → BINDED_BY_SELF, 5 → bound
     * by other, 2 → voice timeout, 1 or 6 → voice fail. Any other code is only reported.
     */
    private void processBindFlowConfigResult(int configResult, BindStatusListener listener) {
        int pid = devicePid;
        String sn = deviceSerialNumber;
        DeviceBindEventHandler.getInstance().reportNetlink(configResult,
                (System.currentTimeMillis() - wifiConfigStartTime) / 1000, "pid=" + pid + "$"
                        + "sn=" + sn);
        // Both success codes refresh the device list before the listener is told, so the next
        // screen shows the newly bound device.
        if (configResult == 3) {
            DeviceBindEventHandler.getInstance().updateDeviceListAfterBind();
            if (listener != null) {
                listener.onBindSucceeded(BindSucOrBySelfType.BIND_SUC);
            }
        } else if (configResult == 4) {
            DeviceBindEventHandler.getInstance().updateDeviceListAfterBind();
            if (listener != null) {
                listener.onBindSucceeded(BindSucOrBySelfType.BINDED_BY_SELF);
            }
        } else if (configResult == 5) {
            // binderUin must be stored before the listener runs, because the failure page built
            // for BIND_VOICE_BY_OTHER reads it.
            binderUin = bindBundle.getLong("binderUin", 0);
            QLog.e(TAG, "processBindFlowConfigResult DeviceConfig_Binded_By_Other" +
                    " binderUin: " + binderUin + " <<>>!!");
            if (listener != null) {
                listener.onBindFailed(BindTimeOutOrFailType.BIND_VOICE_BY_OTHER);
            }
        } else if (configResult == 2) {
            setBindByOther(false);
            if (listener != null) {
                listener.onBindFailed(BindTimeOutOrFailType.BIND_VOICE_TIMEOUT);
            }
        } else if (configResult == 6
                || configResult == 1) {
            setBindByOther(false);
            if (listener != null) {
                listener.onBindFailed(BindTimeOutOrFailType.BIND_VOICE_FAIL);
            }
        }
    }

    /**
     * Interprets the stored scan bundle. Error codes pick a tip title and text, while the jump
     * codes (1, 4, 5, 6, 101) call the listener and leave the texts empty. It also sets
     * productType and binderUin for later steps.
     */
    private void processBindFlowResult(BindStatusListener listener) {
        if (bindBundle == null) {
            QLog.e(TAG, "process bind flow result, data is null return<<>>!!");
            return;
        }
        String errTitle = "";
        String errText = "";
        productType = bindBundle.getInt("productType", 0);
        bindResult = bindBundle.getInt("result", 0);
        int errCode = bindBundle.getInt("errorCode", 0);
        binderUin = bindBundle.getLong("binderUin", 0);
        // Missing keys read as 0, and 0 is not one of the listed cases, so a bundle without
        // "result" ends in the default "unrecognized device" tip.
        switch (bindResult) {
            case -2:
                QLog.e(TAG, 2, "DeviceScan_FetchProduct_Error");
                switch (errCode) {
                    case 3:
                        errTitle = BindStrings.unrecognizeDevice;
                        errText = BindStrings.invalidFetchInfo;
                        break;
                    default:
                        errTitle = BindStrings.invalidQrcodeTitle;
                        errText = BindStrings.invalidQrcodeText;
                }
                break;
            case -8:
                errTitle = BindStrings.fetchBindInfoFailTitle;
                errText = BindStrings.fetchBindInfoFailText;
                break;
            case -3:
                errTitle = BindStrings.wrongQrcodeTitle;
                errText = BindStrings.invalidQrcodeTitleAlias;
                break;
            case -7:
                // Only codes 35, 39, 54, 1 and 2 set tip texts under -7. Code 58 reports an AP
                // timeout instead, and any other errCode ends with no listener call at all.
                switch (errCode) {
                    case 35:
                        errTitle = BindStrings.unrecognizeDeviceAlt1;
                        errText = BindStrings.qrcodeExpiredPrompt;
                        break;
                    case 39:
                        errTitle = BindStrings.unrecognizeDeviceAlt2;
                        errText = BindStrings.qrcodeTokenInvalidPrompt;
                        break;
                    case 54:
                        errTitle = BindStrings.unrecognizeDeviceAlt3;
                        errText = BindStrings.crossNetBindNoUploadPrompt;
                        break;
                    case 58:
                        setBindByOther(false);
                        if (listener != null) {
                            listener.onBindFailed(BindTimeOutOrFailType.BIND_AP_CONN_TIMOUT);
                        }
                        break;
                    case 1:
                    case 2:
                        errTitle = BindStrings.unrecognizeDeviceAlias;
                        errText = BindStrings.invalidFetchInfoAlias;
                        break;
                    default:
                        break;
                }
                break;
            // Calls onStepReady when the engine reports BLE support for this pid, and
            // onBackPressed otherwise.
            case 1:
                QLog.e(TAG, 2, "DeviceScan_Ret_Jump_NetConfig bindUin: " + binderUin);
                if (listener != null) {
                    if (TencentIMEngine.isSupportBLELink(devicePid)) {
                        listener.onStepReady();
                    } else {
                        listener.onBackPressed();
                    }
                }
                break;
            case 4:
                QLog.e(TAG, 2, "DeviceScan_Ret_Jump_Bind");
                if (listener != null) {
                    listener.onRetry();
                }
                break;
            case 5:
                QLog.e(TAG, 2, "DeviceScan_Ret_Jump_LightApp");
                DeviceBindEventHandler.getInstance().updateDeviceListAfterBind();
                if (listener != null) {
                    listener.onBindSucceeded(BindSucOrBySelfType.BINDED_BY_SELF);
                }
                break;
            case 6:
                QLog.e(TAG, 2, "DeviceScan_Ret_Binded_By_Other, binderUin: " + binderUin + " <<>>!!!");
                if (listener != null) {
                    listener.onBindFailed(BindTimeOutOrFailType.SELFBIND_BY_OTHER);
                }
                break;
            case 101:
                QLog.w(TAG, "device scan earphone !");
                if (listener != null) {
                    listener.onStepReady();
                }
                // Set after the listener call and cleared only by reset(), so listeners that query
                // isEarphoneScan() from inside onStepReady still see the old value.
                isEarphoneScan = true;
                break;
            default:
                errTitle = BindStrings.unrecognizeDevice;
                errText = BindStrings.invalidFetchInfo;
                break;
        }
        // Tips are shown only when both title and text are non-empty. This stops the jump cases
        // from also showing an error dialog.
        if (!TextUtils.isEmpty(errText) && !TextUtils.isEmpty(errTitle)) {
            if (listener != null) {
                listener.onShowTips(errTitle, errText);
            }
        }
    }

    /**
     * Chooses the text for the first link step. Voice has priority over BLE, and BLE over AP.
     * Product-supplied step 0 text is used when present, with built-in defaults for an empty title
     * or description; if no mode is supported, the callback gets empty strings and flag 0.
     */
    public void fetchLinkStepInfo(DeviceFoundCallback callback) {
        String linkTip = "";
        String linkTitle = "";
        String linkDesc = "";
        String linkImgUrl = "";
        ProductNetLinkInfo productNetLinkInfo = TencentIMEngine.getProductNetLinkInfo(devicePid);
        int flag = 0;
        // Voice-capable devices that were bound by someone else get fixed "ready" text without
        // product steps or an image. Otherwise the product's step 0 is used.
        if (supportsVoiceLink()) {
            if (bindByOther) {
                flag = BindStrings.voiceLinkIconRes;
                linkTip = BindStrings.configNetPrepareReadyBtnTxt;
                linkTitle = BindStrings.defaultVoiceConfigNetPrepareReadyTitle;
                linkDesc = BindStrings.defaultVoiceConfigNetPrepareReadyDesc;
                linkImgUrl = "";
            } else {
                flag = BindStrings.voiceNetPrepareFlag;
                linkTip = BindStrings.configNetPrepareBeforeBtnTxt;
                if (productNetLinkInfo != null && productNetLinkInfo.linkStepCount > 0) {
                    linkTitle = productNetLinkInfo.linkStepTitleList[0];
                    linkDesc = productNetLinkInfo.linkStepDescList[0];
                    linkImgUrl = productNetLinkInfo.linkStepImgList[0];
                }
                if (TextUtils.isEmpty(linkTitle)) {
                    linkTitle = BindStrings.defaultVoiceConfigNetPrepareBeforeTitle;
                }
                if (TextUtils.isEmpty(linkDesc)) {
                    linkDesc = BindStrings.defaultVoiceConfigNetPrepareBeforeDesc;
                }
            }
        } else if (supportsBleLink()) {
            // A BLE device the engine marks as being in AP config gets the AP flag and AP
            // defaults. Otherwise it gets the BLE flag and the BLE "ready" defaults.
            if (isInApConfigWhenBleSupported()) {
                flag = BindStrings.apNetPrepareFlag;
                linkTip = BindStrings.configNetPrepareBeforeBtnTxt;
                if (productNetLinkInfo != null && productNetLinkInfo.linkStepCount > 0) {
                    linkTitle = productNetLinkInfo.linkStepTitleList[0];
                    linkDesc = productNetLinkInfo.linkStepDescList[0];
                    linkImgUrl = productNetLinkInfo.linkStepImgList[0];
                }
                if (TextUtils.isEmpty(linkTitle)) {
                    linkTitle = BindStrings.defaultApConfigNetPrepareBeforeTitle;
                }
                if (TextUtils.isEmpty(linkDesc)) {
                    linkDesc = BindStrings.defaultApConfigNetPrepareBeforeDesc;
                }
            } else {
                flag = BindStrings.bleNetPrepareFlag;
                linkTip = BindStrings.configNetPrepareReadyBtnTxt;
                if (productNetLinkInfo != null && productNetLinkInfo.linkStepCount > 0) {
                    linkTitle = productNetLinkInfo.linkStepTitleList[0];
                    linkDesc = productNetLinkInfo.linkStepDescList[0];
                    linkImgUrl = productNetLinkInfo.linkStepImgList[0];
                }
                if (TextUtils.isEmpty(linkTitle)) {
                    linkTitle = BindStrings.defaultBleConfigNetPrepareReadyTitle;
                }
                if (TextUtils.isEmpty(linkDesc)) {
                    linkDesc = BindStrings.defaultBleConfigNetPrepareReadyDesc;
                }
            }
        } else if (supportsApLink()) {
            flag = BindStrings.apNetPrepareFlag;
            linkTip = BindStrings.configNetPrepareBeforeBtnTxt;
            if (productNetLinkInfo != null && productNetLinkInfo.linkStepCount > 0) {
                linkTitle = productNetLinkInfo.linkStepTitleList[0];
                linkDesc = productNetLinkInfo.linkStepDescList[0];
                linkImgUrl = productNetLinkInfo.linkStepImgList[0];
            }
            if (TextUtils.isEmpty(linkTitle)) {
                linkTitle = BindStrings.defaultApConfigNetPrepareBeforeTitle;
            }
            if (TextUtils.isEmpty(linkDesc)) {
                linkDesc = BindStrings.defaultApConfigNetPrepareBeforeDesc;
            }
        }
        if (callback != null) {
            callback.onDeviceFound(linkTitle, linkDesc, flag, linkImgUrl, linkTip);
        }
    }

    /**
     * Checks the pid first: 0 reports missing parameters and values below 2000000000 report an
     * invalid pid. Only then does it start the engine scan. The listener may be null, as in the
     * BLE and AP retry paths.
     */
    public void startDeviceScan(DeviceScanListener listener) {
        if (devicePid == 0) {
            if (listener != null) {
                listener.onDeviceScanParamFail();
            }
        } else if (devicePid < 2000000000) {
            if (listener != null) {
                listener.onScanPidInvalid();
            }
        } else {
            // The engine scan receives "" rather than null for a missing serial number or token.
            // The fields themselves are overwritten with "".
            if (TextUtils.isEmpty(deviceSerialNumber)) {
                deviceSerialNumber = "";
            }
            if (TextUtils.isEmpty(token)) {
                token = "";
            }
            if (listener != null) {
                listener.onScanStart();
            }
            TencentIMEngine.startDeviceScan(devicePid, deviceSerialNumber, token);
        }
    }

    /**
     * Uses productType from the last processed scan bundle, and always passes an empty string as
     * the third argument.
     */
    public void startDeviceBind() {
        TencentIMEngine.startDeviceBind(devicePid, deviceSerialNumber, "", productType);
    }

    /**
     * Runs the AP hotspot flow. First it requests link info to get an encryption key, serial
     * number and token. Then it sends the encrypted Wi‑Fi credentials to the link endpoint and
     * switches the phone back to the home Wi‑Fi. A timeout runnable on the AP thread reports
     * BIND_AP_CONN_TIMOUT unless retryApDeviceScanOnWifi() removes it first.
     */
    public void startApLink(BindStatusListener listener) {
        // Registered before any request, so the network change caused by switching Wi‑Fi after the
        // link step reaches retryApDeviceScanOnWifi().
        TDAppsdk.registerOnlineStatusChange(onlineStatusCallback);
        ensureApHandlerThread();
        if (apHandler != null) {
            apHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    QLog.e(TAG, "ap link,but time out 60 !!!");
                    setBindByOther(false);
                    if (listener != null) {
                        listener.onBindFailed(BindTimeOutOrFailType.BIND_AP_CONN_TIMOUT);
                    }
                }
            }, BindStrings.bindPollLimit * 1000);
        }
        // Recorded after the timeout is posted. retryApDeviceScanOnWifi() measures the remaining
        // poll budget from this moment.
        apStartTime = System.currentTimeMillis();
        final RetryHttpClient httpClient = new RetryHttpClient();
        // One callback instance serves both requests. It tells them apart by the start of the
        // response URL and passes itself again as the callback for the second request.
        RetryHttpClient.HttpCallback httpCallback = new RetryHttpClient.HttpCallback() {
            @Override
            public void onSuccess(Response response) {
                try {
                    String url = response.request().url().toString();
                    String res = response.body().string();
                    JSONObject jsonObject = new JSONObject(res);
                    int code = jsonObject.optInt("code");
                    if (code == 0) {
                        // A code of 0 from getlinkInfo stores the reply's sn and token, replacing
                        // the scanned ones. Those are the values the later device scan uses.
                        if (url.startsWith("http://device-setup.example/getlinkInfo")
                                || url.startsWith("https://device-setup.example/getlinkInfo")) {
                            String encryptKey = jsonObject.optString("encryptKey");
                            String sn = jsonObject.optString("sn");
                            deviceSerialNumber = sn;
                            token = jsonObject.optString("token");
                            QLog.e(TAG, "getlinkInfo suc!!! url: " + url + ",sn: " + deviceSerialNumber + ", token: "
                                    + (TextUtils.isEmpty(token) ? "" : "***"));
                            String params = buildApLinkParams(encryptKey);
                            // This one pid uses the HTTPS endpoints and every other pid uses HTTP.
                            // The same choice is made for the first request further down.
                            if (devicePid != 2100000500) {
                                httpClient.getWithParams("http://device-setup.example/link", params, this);
                            } else {
                                httpClient.getWithParams("https://device-setup.example/link", params, this);
                            }
                        } else if (url.startsWith("http://device-setup.example/link")
                                || url.startsWith("https://device-setup.example/link")) {
                            QLog.e(TAG,
                                    "sendlinkInfo suc!!! url: " + url + ",will first go to change wifi!!!");
                            // The flag is set before the Wi‑Fi switch. The online-status change
                            // that the switch causes can then find it and start the rescan.
                            apLinkSent = true;
                            WifiChangeUtil changeUtil = new WifiChangeUtil();
                            changeUtil.connectToWifi(ssid, password);
                        }
                    } else {
                        setBindByOther(false);
                        if (listener != null) {
                            listener.onBindFailed(BindTimeOutOrFailType.BIND_AP_CONN_FAIL);
                        }
                    }
                } catch (IOException | NullPointerException e) {
                    e.printStackTrace();
                    setBindByOther(false);
                    if (listener != null) {
                        listener.onBindFailed(BindTimeOutOrFailType.BIND_AP_CONN_FAIL);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    setBindByOther(false);
                    if (listener != null) {
                        listener.onBindFailed(BindTimeOutOrFailType.BIND_AP_CONN_FAIL);
                    }
                }
            }

            @Override
            public void onFailure(String url) {
                if (url.startsWith("http://device-setup.example/getlinkInfo")
                        || url.startsWith("http://device-setup.example/link")
                        || url.startsWith("https://device-setup.example/getlinkInfo")
                        || url.startsWith("https://device-setup.example/link")) {
                    QLog.e(TAG, "url: " + url + ", onRetryFail!!!");
                    setBindByOther(false);
                    if (listener != null) {
                        listener.onBindFailed(BindTimeOutOrFailType.BIND_AP_CONN_FAIL);
                    }
                }
            }
        };
        if (devicePid != 2100000500) {
            httpClient.getAsyncOnMainThread("http://device-setup.example/getlinkInfo", httpCallback);
        } else {
            httpClient.getAsyncOnMainThread("https://device-setup.example/getlinkInfo", httpCallback);
        }
    }

    /**
     * Builds the link request's query, for example "ssid=<hex>&pass=<hex>". A value that cannot be
     * encrypted appears as an empty string.
     */
    private String buildApLinkParams(String encryptKey) {
        String params = "ssid=" + encryptCredential(encryptKey, ssid)
                + "&pass=" + encryptCredential(encryptKey, password);
        return params;
    }

    /**
     * Decodes the key with CryptoUtil, encrypts the text's default-charset bytes and returns them
     * as hex. An empty key or text, or any exception during encryption, gives "".
     */
    public String encryptCredential(String encryptKey, String src) {
        String encrypted = "";
        if (!TextUtils.isEmpty(encryptKey) && !TextUtils.isEmpty(src)) {
            try {
                byte[] keyBytes = CryptoUtil.decodeKey(encryptKey);
                byte[] srcBytes = CryptoUtil.encrypt(keyBytes, src.getBytes());
                encrypted = CryptoUtil.toHexString(srcBytes);
                QLog.e(TAG, "encryptHexStr: " + encrypted);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return encrypted;
    }

    /**
     * Does nothing without an ssid. An empty serial number or password is sent as an empty byte
     * array. The start time is stored first so the config result can report how long the config
     * took.
     */
    public void gotoVoiceLink() {
        if (!TextUtils.isEmpty(ssid)) {
            byte[] devSNBuf = null;
            if (TextUtils.isEmpty(deviceSerialNumber)) {
                devSNBuf = new byte[] { };
            } else {
                devSNBuf = deviceSerialNumber.getBytes();
            }
            byte[] passWordBuf = null;
            if (TextUtils.isEmpty(password)) {
                passWordBuf = new byte[] { };
            } else {
                passWordBuf = password.getBytes();
            }
            wifiConfigStartTime = System.currentTimeMillis();
            TencentIMEngine
                    .startWifiConfig(devicePid, devSNBuf, ssid.getBytes(), passWordBuf, getWifiIpAddress(),
                            BindStrings.bleLinkVersion, BindStrings.bindRetryLimit);
        } else {
            QLog.e(TAG, "gotoVoiceLink ssid is null !<<>>");
        }
    }

    /**
     * Starts the BLE link with the stored pid and credentials. The callback updates the serial
     * number and token, and on a result of 0 with a known serial number it starts a device scan.
     * The other result codes are turned into listener calls; a result of 0 with no serial number
     * does nothing.
     */
    public void startBleLink(final BleLinkManager bleManager, final BindFailListener listener) {
        if (bleManager != null) {
            bleStartTime = System.currentTimeMillis();
            bleManager.start(devicePid, ssid, password, BindStrings.apBindTimeoutSec,
                    BindStrings.voiceBindTimeoutSec / 10, new BleLinkManager.LinkCallback() {
                        @Override
                        public void onSnToken(String sn, String newToken) {
                            int consumeSec = (int) ((System.currentTimeMillis()
                                    - bleStartTime) / 1000);
                            QLog.d(TAG, 2, "BLELink onGetSn consume time: " + consumeSec);
                            deviceSerialNumber = sn;
                            if (newToken != null) {
                                token = newToken;
                            }
                        }

                        @Override
                        public void onResult(int result) {
                            int consumeSec = (int) ((System.currentTimeMillis() - bleStartTime) / 1000);
                            QLog.d(TAG, 2, "BLELink onResult, before bind, consume time: "
                                    + consumeSec + ", code: " + result);
                            CommonApplication.reportDcStatistics("ble_link_result", result + "", "pid="
                                    + devicePid, "sn=" + deviceSerialNumber);
                            // Mapping: 1 → onFinish, 4 → version mismatch, 0 (with a serial
                            // number) → dismiss and scan, 5 → wrong Wi‑Fi, 2 → timeout. Other
                            // codes are only logged and reported.
                            if (1 == result) {
                                if (listener != null) {
                                    listener.onFinish();
                                }
                            } else if (4 == result) { // 版本不支持
                                if (listener != null) {
                                    listener.onTimeoutOrFail(BindTimeOutOrFailType.BIND_BLE_VER_MISMATCH);
                                }
                            } else if (result == 0 && !TextUtils
                                    .isEmpty(deviceSerialNumber)) {
                                QLog.i(TAG, 2, "BLELink onGetSn startDeviceScan");
                                if (listener != null) {
                                    listener.onDismiss();
                                }
                                // The scan may poll only for the rest of the total budget. For
                                // example, if the budget is 90 s and the BLE link took 25 s, the
                                // engine gets 65.
                                int maxPoll = BindStrings.voiceBindTimeoutSec - consumeSec;
                                TencentIMEngine.setApConfigMaxPollTime(maxPoll);
                                // Passes null, so startDeviceScan()'s pid checks fail without any
                                // listener being told.
                                startDeviceScan((DeviceScanListener) null);
                            } else if (5 == result) {
                                // 错误的wifi
                                if (listener != null) {
                                    listener.onTimeoutOrFail(BindTimeOutOrFailType.BIND_BLE_WRONG_WIFI);
                                }
                            } else if (2 == result) {
                                // 超时放弃
                                if (listener != null) {
                                    listener.onTimeoutOrFail(BindTimeOutOrFailType.BIND_BLE_TIMEOUT);
                                }
                            }
                        }
                    });
        } else {
            QLog.e(TAG, "bleLink, but noSupportBLELink || BLEManager is null <<>>");
        }
    }

    /**
     * These four queries all ask the engine about the current devicePid, so they return results
     * for pid 0 before setBindInfo() is called.
     */
    public boolean supportsBleLink() {
        return TencentIMEngine.isSupportBLELink(devicePid);
    }

    public boolean supportsVoiceLink() {
        return TencentIMEngine.isSupportVoiceLink(devicePid);
    }

    public boolean supportsApLink() {
        return TencentIMEngine.isSupportApLink(devicePid);
    }

    public boolean isInApConfigWhenBleSupported() {
        return TencentIMEngine.isInApConfigWhenSupportBLELink(devicePid);
    }

    /**
     * Changes the engine's BLE support for the current pid. That in turn changes which branch
     * fetchLinkStepInfo() and processBindFlowResult() take.
     */
    public void updateBleLinkSupport(boolean supportBle) {
        TencentIMEngine.updateConfigTypeSupportBLELink(devicePid, supportBle);
    }

    /**
     * Reports BIND_BLE_LOWER_MR2 when the OS is below API 18 (JELLY_BEAN_MR2). It is silent
     * otherwise.
     */
    public void checkBleLowerMr2(BindStatusListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (listener != null) {
                listener.onBindFailed(BindTimeOutOrFailType.BIND_BLE_LOWER_MR2);
            }
        }
    }

    public void setBindByOther(boolean bindByOther) {
        this.bindByOther = bindByOther;
    }

    public boolean isBindByOther() {
        return bindByOther;
    }

    /**
     * Returns the current Wi‑Fi IPv4 address as the int packed by WifiInfo, or 0 when the service
     * or the connection info is unavailable.
     */
    private int getWifiIpAddress() {
        WifiManager wifiManager =
                (WifiManager) CommonApplication.application.getSystemService(Context.WIFI_SERVICE);
        if (null != wifiManager) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (null != wifiInfo) {
                return wifiInfo.getIpAddress();
            }
        }
        return 0;
    }

    /**
     * Returns CommonApplication.getDeviceIconUrl() for the pid written as text. It does not return
     * deviceName.
     */
    public String getProductName() {
        return CommonApplication.getDeviceIconUrl(String.valueOf(devicePid));
    }

    public boolean isEarphoneScan() {
        return isEarphoneScan;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * An 18-digit binderUin gets the fixed Wx text. Any other non-zero uin is put into the Qq
     * format and colored black from offset 7; for example, a uin of 12345678 colors characters 7
     * to 15.
     */
    private CharSequence buildBindByOtherMessage() {
        if (binderUin != 0) {
            if (String.valueOf(binderUin).length() == 18) {
                return BindStrings.bindFailByOtherDescWx;
            } else {
                String messageFmt = BindStrings.bindFailByOtherDescQq;
                String message = String.format(messageFmt, String.valueOf(binderUin));
                SpannableStringBuilder msgBuilder = new SpannableStringBuilder(message);
                // The fixed start offset of 7 only colors the right characters if the format
                // string places the uin exactly there.
                msgBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 7,
                        7 + String.valueOf(binderUin).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return msgBuilder;
            }
        }
        // A zero binderUin yields null, which getTimeOutOrFailInfo() passes on as the description.
        return null;
    }

    private CharSequence buildBleTimeoutMessage() {
        SpannableString bleLinkMsgSpan = new SpannableString(BindStrings.bindFailRuleApEntryTitle);
        // Colors the first six characters of the AP entry title, using a span type from
        // StatableSpanTextView.
        bleLinkMsgSpan.setSpan(new StatableSpanTextView.StatableForegroundColorSpan(Color.parseColor("#009fff")), 0, 6,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return bleLinkMsgSpan;
    }

    /**
     * Returns the tip of the product's first link step. If the product has no steps, it returns
     * the default prefix text.
     */
    public String getLinkTip() {
        ProductNetLinkInfo productNetLinkInfo = TencentIMEngine.getProductNetLinkInfo(devicePid);
        String defaultLinkTip = BindStrings.bindStopVoicePrefixText;
        if (productNetLinkInfo != null && productNetLinkInfo.linkStepCount > 0) {
            return productNetLinkInfo.linkStepTipList[0];
        }
        return defaultLinkTip;
    }

    /**
     * Builds the expected device hotspot name from a fixed prefix plus the last four digits of the
     * pid. For example, pid 123456 adds "3456". Pids of 1000 or less, including 0 and negatives,
     * give the bare prefix.
     */
    public String getHotspotName() {
        String result = "xiaowei";
        // Requiring more than 1000 guarantees at least four digits, so the substring start below
        // cannot be negative.
        if (devicePid != 0 && devicePid > 1000) {
            String pidStr = String.valueOf(devicePid);
            String code = pidStr.substring(pidStr.length() - 4);
            result += code;
        }
        return result;
    }

    /**
     * Plays the Wi‑Fi credentials as audio together with the IP address and the engine's voice
     * link data. It logs and returns when the ssid is empty or there is no player.
     */
    public void startVoiceLink(AudioPlayer audioPlayer) {
        if (!TextUtils.isEmpty(ssid) && audioPlayer != null) {
            if (TextUtils.isEmpty(password)) {
                // A missing password is stored as "" in the field itself, not only for this call,
                // so later readers see "" too.
                password = "";
            }
            audioPlayer.playWav(ssid.getBytes(), password.getBytes(), getWifiIpAddress(),
                    BindStrings.bleLinkVersion, TencentIMEngine.getVoiceLinkData());
        } else {
            QLog.e(TAG, "startVoiceLink but ssid is null <<>>!!!");
        }
    }

    /**
     * Creates the thread and its handler only once per session. Later calls reuse them until
     * releaseApHandlerThread() runs.
     */
    private void ensureApHandlerThread() {
        if (apHandlerThread == null) {
            apHandlerThread = new HandlerThread("ApHandlerThread");
            apHandlerThread.start();
            apHandler = new Handler(apHandlerThread.getLooper());
        }
    }

    /**
     * Quits the looper, then clears pending callbacks and drops the handler. A later startApLink()
     * then builds a fresh thread.
     */
    private void releaseApHandlerThread() {
        if (apHandlerThread != null) {
            apHandlerThread.quit();
            apHandlerThread = null;
        }
        if (apHandler != null) {
            apHandler.removeCallbacksAndMessages(null);
            apHandler = null;
        }
    }

    /**
     * Runs on every online-status change. It acts only if the link step finished and the AP time
     * limit has not run out, so repeated or early status changes do nothing.
     */
    private void retryApDeviceScanOnWifi() {
        QLog.w(TAG, "gotoApDeviceScanWhenInWifi");
        if (apLinkSent && (System.currentTimeMillis() - apStartTime) / 1000 < BindStrings.bindPollLimit) {
            apLinkSent = false;
            long span = (System.currentTimeMillis() - apStartTime) / 1000;
            // Gives the scan the seconds left in the budget. For example, with a limit of 60 and
            // 22 s elapsed, maxPoll is 38.
            int maxPoll = (int) (BindStrings.bindPollLimit - span);
            QLog.e(TAG, "none to net , and time left is second: "
                    + maxPoll + ", re go to ap device scan !!!");
            TencentIMEngine.setApConfigMaxPollTime(maxPoll);
            startDeviceScan((DeviceScanListener) null);
            // Removing the pending runnables cancels the AP timeout, so it cannot report failure
            // while the new scan is running.
            if (apHandler != null) {
                apHandler.removeCallbacksAndMessages(null);
            }
        }
    }
}
