/*
 * Decides whether a BLE advertisement comes from a supported earphone by scanning its
 * manufacturer-specific entries. On the first usable entry it copies the product id, the classic
 * Bluetooth address, the entry's key and the verify flag into the caller's info object. The info
 * object is written only when the method returns true.
 */
package com.tencent.iot.earphone.devicefilter;

import android.bluetooth.BluetoothDevice;
import android.util.SparseArray;

import com.tencent.iot.earphone.EarPhoneCtrEngine;
import com.tencent.iot.earphone.utils.CryptUtil;

import unnamed.BleScanRecord;

/**
 * 从BLE广播的厂商数据识别耳机。厂商数据(键为厂商id)：
 * [0..3] pid(小端) [4..9] 经典蓝牙mac(低字节在前) [10] bit0 是否需要验签
 */
public class XiaoweiEarPhoneFilter {

    private static final int MIN_LENGTH = 11;

    /**
     * Returns false for a null record or info, or for bytes that do not parse. It also returns
     * false when no entry has at least 11 bytes and a non-zero pid. Entries are tried in
     * SparseArray key order.
     */
    public static boolean isXiaoweiEarPhone(BluetoothDevice device, byte[] scanRecord, EarPhoneCtrEngine.EarPhoneInfoInBle info) {
        if (scanRecord == null || info == null) {
            return false;
        }
        BleScanRecord record = BleScanRecord.parseFromBytes(scanRecord);
        SparseArray<byte[]> manufacturerData = record == null ? null : record.getManufacturerData();
        if (manufacturerData == null) {
            return false;
        }
        for (int i = 0; i < manufacturerData.size(); i++) {
            byte[] data = manufacturerData.valueAt(i);
            if (data == null || data.length < MIN_LENGTH) {
                continue;
            }
            // Read as little-endian, so the bytes 01 00 00 00 give pid 1.
            int pid = (data[0] & 0xFF) | (data[1] & 0xFF) << 8 | (data[2] & 0xFF) << 16 | (data[3] & 0xFF) << 24;
            if (pid == 0) {
                continue;
            }
            byte[] mac = new byte[6];
            // Bytes 4..9 are copied in reverse order. For example, data[4..9] = 66 55 44 33 22 11
            // becomes the hex string 112233445566, with no separators.
            for (int j = 0; j < 6; j++) {
                mac[j] = data[9 - j];
            }
            info.pidInBle = pid;
            info.btMacAddrInBle = CryptUtil.bytesToHex(mac);
            info.companyIdInBle = manufacturerData.keyAt(i);
            info.enableVerify = (data[10] & 0x01) != 0;
            return true;
        }
        return false;
    }
}
