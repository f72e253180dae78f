// Stand-in for the voice SDK's device connection manager (outside SDK): a reconnect goes online again.
package com.tencent.xiaowei.sdk;

public class XWDeviceBaseManager {

    public static void deviceReconnect() {
        XWSDK.getInstance().setOnline(true);
    }
}
