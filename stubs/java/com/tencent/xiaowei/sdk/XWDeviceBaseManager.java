// Stand-in for the voice SDK's device connection manager (outside SDK): a reconnect goes online again
// only if a login passed the licence check, which none does here.
package com.tencent.xiaowei.sdk;

public class XWDeviceBaseManager {

    public static void deviceReconnect() {
        XWSDK.getInstance().setOnline(XWSDK.getInstance().online);
    }
}
