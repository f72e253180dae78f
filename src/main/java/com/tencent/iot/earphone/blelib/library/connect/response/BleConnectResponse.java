/*
 * Connect outcome: on success the profile holds the discovered services, and on failure it is
 * null.
 */
package com.tencent.iot.earphone.blelib.library.connect.response;

import com.tencent.iot.earphone.blelib.library.model.BleGattProfile;

/** code: 0 成功，-1 失败 */
public interface BleConnectResponse {
    void onResponse(int code, BleGattProfile profile);
}
