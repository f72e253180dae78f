/*
 * Runs one Wi-Fi scan and notifies a listener once when the results arrive. startScan registers a
 * one-shot receiver for the scan-results broadcast, then asks WifiManager to scan. The receiver
 * unregisters itself and clears mReceiver before it calls the listener, so the next startScan can
 * proceed. A non-null mReceiver marks a scan in flight, and a refused scan request undoes the
 * registration.
 */
package com.tencent.device.appsdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;

/**
 * 扫描周边WiFi，扫描结果到达后通知一次。接收器只在一次扫描期间注册，结果到达即注销。
 */
public class WifiDeviceBindHelper {
    public interface WifiScanFinishListener {
        void wifiScanFinish();
    }

    private final Context mContext;
    private WifiScanFinishListener mListener;
    private BroadcastReceiver mReceiver;

    public WifiDeviceBindHelper(Context context) {
        // Keeps the application context, so the helper does not hold on to an activity.
        mContext = context.getApplicationContext();
    }

    public void setWifiScanFinishListener(WifiScanFinishListener listener) {
        mListener = listener;
    }

    public void startScan() {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // A call made while a scan is pending is ignored, so at most one receiver is registered at
        // a time.
        if (wifiManager == null || mReceiver != null) {
            return;
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver unregisters and clears mReceiver before the callback, which lets
                // the listener start another scan from inside wifiScanFinish.
                mContext.unregisterReceiver(this);
                mReceiver = null;
                if (mListener != null) {
                    mListener.wifiScanFinish();
                }
            }
        };
        IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // From API 33 registration needs an export flag; the scan-results broadcast comes from the
        // system, which still reaches a non-exported receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
        // If the scan request is refused, the registration is undone and the listener is not
        // called.
        if (!wifiManager.startScan()) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }
}
