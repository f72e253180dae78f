/*
 * Status codes that BluetoothClient posts on the main looper to the listeners registered for a
 * MAC.
 */
package com.tencent.iot.earphone.blelib.library.connect.listener;

public interface BleConnectStatusListener {
    int STATUS_CONNECTED = 16;
    int STATUS_DISCONNECTED = 32;

    void onConnectStatusChanged(String mac, int status);
}
