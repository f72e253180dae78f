/*
 * Generic asynchronous result callback that gets either a typed result or an error made of module,
 * code and message.
 */
package com.tencent.aiaudio.mwcallsdk;

/** 异步结果回调，module为出错模块名（MWCallSDK / ImSDK）。 */
public interface IMWCallback<T> {
    void onSuccess(T data);

    void onError(String module, int errCode, String errMsg);
}
