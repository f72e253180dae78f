package com.tencent.device.datadef;

/** 设备入口信息（native getDeviceEntryInfoList 的返回类型）。 */
public class DeviceEntryInfo {
}
