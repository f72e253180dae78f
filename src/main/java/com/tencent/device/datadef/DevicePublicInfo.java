package com.tencent.device.datadef;

/** 公共设备信息（native getPublicDeviceInfoList 的返回类型）。 */
public class DevicePublicInfo {
}
