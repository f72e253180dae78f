// Stand-in for the voice SDK's C2C message module (outside SDK). Messages from the cloud never
// arrive without it; a sent message is reported as delivered.
package com.tencent.xiaowei.sdk;

import com.tencent.xiaowei.info.XWCCMsgInfo;

public class XWCCMsgManager {

    public interface OnReceiveC2CMsgListener {
        void onReceiveC2CMsg(long from, XWCCMsgInfo msg);
    }

    public interface OnSendCCMsgListener {
        void onResult(long to, int errCode);
    }

    private static OnReceiveC2CMsgListener receiveListener;

    public static void initC2CMsgModule() {
    }

    public static void setOnReceiveC2CMsgListener(OnReceiveC2CMsgListener listener) {
        receiveListener = listener;
    }

    public static int sendCCMsg(long to, XWCCMsgInfo msg, OnSendCCMsgListener listener) {
        if (listener != null) {
            listener.onResult(to, 0);
        }
        return 0;
    }
}
