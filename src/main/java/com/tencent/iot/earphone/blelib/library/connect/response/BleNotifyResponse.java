/*
 * onResponse reports enabling; onNotify delivers each later notification on the main looper.
 */
package com.tencent.iot.earphone.blelib.library.connect.response;

import java.util.UUID;

public interface BleNotifyResponse {
    void onNotify(UUID service, UUID character, byte[] value);

    void onResponse(int code);
}
