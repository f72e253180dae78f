/*
 * Receives the result of a background request; RequestManager always calls it on the main thread.
 */
package com.tencent.iot.earphone.netmodule;

public interface NetRequstCallback {
    /**
     * @param code 0为成功，否则为HTTP状态码或-1(网络失败)
     */
    void onCallback(int code, String response);
}
