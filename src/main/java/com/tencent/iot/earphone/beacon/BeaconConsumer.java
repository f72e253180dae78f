/*
 * Callbacks and binding hooks that a scanning client gives to BeaconManager and BeaconService. The
 * manager binds through bindService and reports when the service connects or disconnects. The
 * service forwards each advertisement and signals each period end.
 */
package com.tencent.iot.earphone.beacon;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * 使用BLE扫描服务的一方：负责绑定服务，接收扫描结果和每个扫描周期结束的通知
 */
public interface BeaconConsumer {
    void onBeaconServiceConnect();

    void onBeaconServiceDisConnect();

    boolean bindService(Intent intent, ServiceConnection connection, int mode);

    Context getApplicationContext();

    void unbindService(ServiceConnection connection);

    void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);

    void onCycleEnd();
}
