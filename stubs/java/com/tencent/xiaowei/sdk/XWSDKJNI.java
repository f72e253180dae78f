// Stand-in for the voice SDK's JNI bridge (outside SDK): the device id the login assigned.
package com.tencent.xiaowei.sdk;

public class XWSDKJNI {
    static long selfDin;

    public static long getSelfDin() {
        return selfDin;
    }
}
