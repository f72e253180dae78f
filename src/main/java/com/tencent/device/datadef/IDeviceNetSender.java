package com.tencent.device.datadef;

/** 网络发送方，native setNetSender 的参数类型。 */
public interface IDeviceNetSender {
}
