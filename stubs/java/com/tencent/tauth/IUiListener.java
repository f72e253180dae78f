// Stand-in for the QQ Connect SDK's result listener (outside SDK; QQ sign-in service).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
