/*
 * Outcome of a characteristic or descriptor write: CODE_SUCCESS or CODE_FAIL.
 */
package com.tencent.iot.earphone.blelib.library.connect.response;

public interface BleWriteResponse {
    void onResponse(int code);
}
