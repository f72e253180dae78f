/*
 * Receives connectivity broadcasts, finds the current network info and passes it to the
 * NetworkChangeMonitor singleton, even when no network is active.
 */
package com.tencent.iot.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import unnamed.NetworkChangeMonitor;

/**
 * 网络变化广播接收者，转给NetworkChangeMonitor
 */
public class NetworkMonitorReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignores null intents and any action other than CONNECTIVITY_ACTION.
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // 断网时没有活动网络，仍需通知，以便报告断开
        if (info == null) {
            // Falls back to the network info carried in the broadcast. It can still be null, and
            // onNetworkChanged receives it unchanged.
            info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        }
        NetworkChangeMonitor.getInstance().onNetworkChanged(info);
    }
}
