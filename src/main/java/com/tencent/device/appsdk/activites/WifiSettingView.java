/*
 * Callback contract for a Wi-Fi setup screen: it supplies a context and is told the SSID,
 * voice-link state, which dialogs to show, and the setup and bind results.
 */
package com.tencent.device.appsdk.activites;

import android.content.Context;

/** WifiSettingPresenter 的视图。 */
public interface WifiSettingView {
    Context getContext();

    void enableVoiceLink();

    void setCurrentSsid(String ssid);

    void onWifiSettingStart();

    void onWifiSettingEnd(int result);

    void onStartVoiceLink();

    void showVolumeDlg();

    void showHeadsetDlg();

    void onBindEnd(int result);
}
