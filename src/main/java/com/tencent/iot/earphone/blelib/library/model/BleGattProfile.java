/*
 * Holds the services passed to the constructor, with null turned into an empty list, so
 * getServices never returns null. The given list is kept as it is, not copied.
 */
package com.tencent.iot.earphone.blelib.library.model;

import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;

/** 连接后发现的GATT服务 */
public class BleGattProfile {
    private final List<BluetoothGattService> services;

    public BleGattProfile(List<BluetoothGattService> services) {
        this.services = services == null ? new ArrayList<BluetoothGattService>() : services;
    }

    public List<BluetoothGattService> getServices() {
        return services;
    }
}
