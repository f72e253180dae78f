/*
 * Plain holder for a Bluetooth LE device's address, bond state and connection flag.
 */
package com.tencent.iot.model.entity;

public class BLEDeviceInfo {
    public String address;
    public int bondState;
    public boolean isConnected;
}
