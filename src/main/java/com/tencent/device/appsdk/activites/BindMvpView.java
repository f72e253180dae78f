/*
 * Screen side of the bind flow: it supplies a context and receives bind, network-setup and scan
 * outcomes as callbacks.
 */
package com.tencent.device.appsdk.activites;

import android.content.Context;

/** BindPresenter 的视图。 */
public interface BindMvpView {
    Context getContext();

    void onBindFinish(int result, String msg, long din);

    void onNeedSetNetwork(int productType);

    void onScanSuccess(int productType);
}
