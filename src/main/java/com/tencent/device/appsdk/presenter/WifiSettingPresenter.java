/*
 * Drives Wi-Fi provisioning for one device: it hands the network name and password to the native
 * engine, can also play them as sound, and reports progress and results to the attached view.
 * attachView must come first, because it creates the scan helper and registers a local broadcast
 * receiver. init then stores the device identity, decides whether voice pairing applies, and
 * reports either the current SSID or a Wi-Fi-off code. startSyncWifi starts configuration and
 * raises mStartConfig, and the receiver handles one config result per start. If that result is 0
 * and auto-bind is on, the receiver asks the engine to bind. detachView stops all link activity
 * and unregisters the receiver.
 */
package com.tencent.device.appsdk.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.device.JNICallCenter.TencentIMEngine;
import com.tencent.device.appsdk.activites.WifiSettingView;
import com.tencent.device.appsdk.utils.VoiceLinkHelper;
import com.tencent.device.appsdk.utils.WifiDeviceBindHelper;
import com.tencent.device.datadef.ProductInfo;
import com.tencent.mobileqq.utils.QLog;

import java.io.UnsupportedEncodingException;

public class WifiSettingPresenter implements Presenter<WifiSettingView> {
    private static String TAG = "WifiSettingPresenter";
    private WifiSettingView mView;

    private int mLocalIp;

    private VoiceLinkHelper mVoiceLinkHelper = new VoiceLinkHelper();

    private boolean mStartConfig = false;
    private boolean mIsSupprotVoice = false;

    private String mDeviceSerialNumber = null;
    private int mProductType = 0;
    private int mDeviceProductId = 0;
    private boolean mbAutoBind = false;

    private WifiDeviceBindHelper mWifiHelper;

    /**
     * Handles the two actions registered in attachView. Action and cmd strings are matched
     * case-insensitively: voice-link commands start or stop the sound, and bind-flow commands
     * carry config and bind results.
     */
    public class NotifyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            /**
             * 声波模式通知事件
             */
            if(intent.getAction().equalsIgnoreCase("tds_onVoiceLinkNotify")) {
                // A missing cmd extra becomes an empty string, so neither branch below matches and
                // nothing happens.
                String cmd = intent.getExtras().getString("cmd");
                if(null == cmd) {
                    cmd = "";
                }
                QLog.d("DeviceBindFlow", 2, "receive voiceLink cmd: " + cmd);
                if (cmd.equalsIgnoreCase("start")) {
                    // Plays the SSID and password that the last startSyncWifi call stored.
                    startVoiceLink(null);
                } else if (cmd.equalsIgnoreCase("stop")) {
                    mVoiceLinkHelper.stopAudioTrack();
                }
            }
            /**
             * 绑定流程通知事件
             */
            else if(intent.getAction().equalsIgnoreCase("tds_onBindFlowNotify")) {
                Bundle bundle = intent.getExtras();
                if(null == bundle) {
                    return;
                }

                String cmd = bundle.getString("cmd");
                if(null == cmd ) {
                    return;
                }
                //配网
                if(cmd.equalsIgnoreCase("SD_DEVICE_BIND_FLOW_CONFIG")) {
                    // Only one config result is handled per startSyncWifi call. The flag is
                    // cleared here, so a repeated or unsolicited broadcast returns early.
                    if(mStartConfig) {
                        mStartConfig = false;
                    } else {
                        return;
                    }
                    int result = bundle.getInt("result", 0);
                    // The product type from the broadcast replaces the one given to init, and it
                    // is the value the bind call below receives; a missing extra gives 0.
                    mProductType = bundle.getInt("productType", 0);
                    QLog.i(TAG, 2, "config result: " + result);
                    mView.onWifiSettingEnd(result);
                    mVoiceLinkHelper.stopAudioTrack();
                    // Binding starts only when the result is 0 and auto-bind is on. It uses the
                    // serial number, product id and token stored by init.
                    if(result == 0 && mbAutoBind) {
                        TencentIMEngine.startDeviceBind(mDeviceProductId, mDeviceSerialNumber,mDeviceToken, mProductType);
                    }
                }
                //绑定
                else if(cmd.equalsIgnoreCase("SD_DEVICE_BIND_FLOW_BIND")) {
                    int result = bundle.getInt("result", 0);
                    mView.onBindEnd(result);
                }
            }
        }
    }

    private NotifyReceiver mNotifyReceiver;

    /**
     * These are passed to the engine with every configuration. WIFI_TIMEOUT replaces an interval
     * of 0 in startSyncWifi.
     */
    private short mPort = 12610;
    private int WIFI_TIMEOUT = 120;

    private String mDeviceToken;

    public void setAutoBind(boolean autoBind) {
        this.mbAutoBind = autoBind;
    }

    /**
     * The view must already supply a Context. The receiver registered here is removed only by
     * detachView, so each attach needs a matching detach.
     */
    @Override
    public void attachView(WifiSettingView view) {
        mView = view;
        mWifiHelper = new WifiDeviceBindHelper(mView.getContext());
        mWifiHelper.setWifiScanFinishListener(wifiScanFinishListener);
        mWifiHelper.startScan();

        mNotifyReceiver = new NotifyReceiver();
        IntentFilter intent = new IntentFilter();
        intent.addAction("tds_onVoiceLinkNotify");
        intent.addAction("tds_onBindFlowNotify");

        LocalBroadcastManager.getInstance(view.getContext()).registerReceiver(mNotifyReceiver, intent);

    }

    /**
     * Requires attachView first, because it calls the view. If Wi-Fi is off, the view gets
     * onWifiSettingEnd(3) instead of an SSID, and mLocalIp keeps its default of 0.
     */
    public void init(String deviceSerialNumber, int productId, String deviceToken, int productType){
        mDeviceSerialNumber = deviceSerialNumber;
        mDeviceProductId = productId;
        mProductType = productType;
        mDeviceToken = deviceToken;
        mIsSupprotVoice = checkSupprotVoice(TencentIMEngine.getProductInfo(mDeviceProductId));
        if(mIsSupprotVoice){
            mView.enableVoiceLink();
        }

        WifiManager wifiManager = (WifiManager) mView.getContext().getApplicationContext()
            .getSystemService(Context.WIFI_SERVICE);

        if (!wifiManager.isWifiEnabled()) {
            mView.onWifiSettingEnd(3);
        } else {
            // getSSID also stores the phone's IP address in mLocalIp, which the engine and the
            // voice link later receive.
            mView.setCurrentSsid(getSSID());
        }
    }

    /**
     * Stops smartlink and any sound, then unregisters the receiver through the view's Context,
     * which must still be valid here, and only then drops the view.
     */
    @Override
    public void detachView() {
        if(QLog.isColorLevel()) {
            QLog.d(TAG, 2, "detachView");
        }
        TencentIMEngine.stopSmartlink();
        if(mVoiceLinkHelper != null) {
            mVoiceLinkHelper.stopAudioTrack();
        }
        LocalBroadcastManager.getInstance(mView.getContext()).unregisterReceiver(mNotifyReceiver);
        mView = null;
    }

    /**
     * Encodes the stored credentials with the platform default charset. The helper plays them on
     * its own thread together with mLocalIp and mPort.
     */
    private void startVoiceLink(short[] wifiData) {
        QLog.i(TAG, 2, "startVoiceLink");
        mVoiceLinkHelper.startVoiceLink((utf8Ssid).getBytes(), (utf8Pass).getBytes(), mLocalIp, mPort);
        mView.onStartVoiceLink();
    }

    WifiDeviceBindHelper.WifiScanFinishListener wifiScanFinishListener = new WifiDeviceBindHelper.WifiScanFinishListener() {
        @Override
        public void wifiScanFinish() {
        }
    };

    String utf8Ssid;
    String utf8Pass;
    /**
     * Returns silently when there is no serial number or no SSID. When voice pairing is supported,
     * a music volume of 0 or a plugged wired headset makes it ask the view for a dialog and return
     * without starting, so the caller must call again. Otherwise it starts the engine
     * configuration; an interval of 0 becomes 120.
     */
    public void startSyncWifi(String ssid, String pwd, int interval) {
        if(QLog.isColorLevel()) {
            QLog.d(TAG, 2, "start sync wifi info to pid:"+ mDeviceProductId + " sn:" + mDeviceSerialNumber);
        }

        if (mDeviceSerialNumber == null || ssid == null) {
            return;
        }
        utf8Ssid = ssid;
        utf8Pass = pwd;

        try {
            // Round-trips each string through the platform default encoding. If UTF-8 were
            // unsupported, the plain strings assigned above would remain.
            utf8Ssid = new String(ssid.getBytes(),"UTF-8");
            utf8Pass = new String(pwd.getBytes(),"UTF-8");
        } catch (UnsupportedEncodingException e1) {
        }

        if(mIsSupprotVoice){
            if (VoiceLinkHelper.getStreamVolume(mView.getContext())==0) {
                //调大音量
                QLog.i(TAG, 2, "showVolumeDlg");
                mView.showVolumeDlg();
                return;
            }

            //check headset on
            if (VoiceLinkHelper.isWiredHeadsetOn(mView.getContext())) {
                //拔掉耳机
                QLog.i(TAG, 2, "showHeadsetDlg");
                mView.showHeadsetDlg();
                return;
            }
        }

        if(interval == 0){
            interval = WIFI_TIMEOUT;
        }

        TencentIMEngine.startWifiConfig(mDeviceProductId, mDeviceSerialNumber.getBytes(),
            utf8Ssid.getBytes(), utf8Pass.getBytes(), mLocalIp, mPort, interval);
        // Set only after the engine call succeeds; the receiver ignores config results while this
        // flag is false.
        mStartConfig = true;
        mView.onWifiSettingStart();
    }

    /**
     * 获取SSID
     */
    private String getSSID() {
        String ssid = null;

        WifiManager wifiManager = (WifiManager) mView.getContext().getApplicationContext()
            .getSystemService(Context.WIFI_SERVICE);

        WifiInfo wifiINfo = wifiManager.getConnectionInfo();

        // Stores the current IP as an int for later configuration calls.
        mLocalIp = wifiINfo.getIpAddress();

        ssid = wifiINfo.getSSID();
        // Strips the surrounding double quotes the platform adds, e.g. "\"Home\"" becomes Home.
        if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }


        return ssid;
    }

    //check whether this product suoort voice link
    private boolean checkSupprotVoice(ProductInfo productInfo) {
        // A null product info gives false, so voice pairing stays off.
        if(productInfo != null && (productInfo.bindType == 8 || productInfo.bindType == 9)) {
            return true;
        }
        return false;
    }

}
