/*
 * MTU result; mtu is null when the request never started.
 */
package com.tencent.iot.earphone.blelib.library.connect.response;

public interface BleMtuResponse {
    void onResponse(int code, Integer mtu);
}
