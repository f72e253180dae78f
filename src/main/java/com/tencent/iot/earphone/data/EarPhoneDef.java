/*
 * Fixed UUIDs for reaching the earphone over classic serial and over BLE.
 * CLIENT_CHARACTERISTIC_CONFIG_UUID matches the descriptor BluetoothClient writes when enabling
 * notifications, so the two must stay equal.
 */
package com.tencent.iot.earphone.data;

import java.util.UUID;

/**
 * 耳机的蓝牙UUID。SPP为标准串口服务UUID；BLE服务/通道的取值需按设备规格核对
 */
public class EarPhoneDef {
    public static final UUID EAR_PHONE_SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static final UUID EAR_PHONE_SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID EAR_PHONE_READ_CHANNEL_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID EAR_PHONE_WRITE_CHANNEL_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    /** 通知开关描述符(CCCD) */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
