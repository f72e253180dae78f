// Stand-in for the Qimei SDK's result listener (outside SDK: device identifier).
package com.tencent.qimei.sdk;

public interface IAsyncQimeiListener {
    void onQimeiDispatch(Qimei qimei);
}
