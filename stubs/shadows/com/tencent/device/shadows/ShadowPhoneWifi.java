// Stand-in for the phone's Wi-Fi joining a saved network (after a device's hotspot set-up the app
// switches back to the home network): enableNetwork(id, true) connects to it, so the connection info
// names its SSID, and the device SDK, on a network with the cloud again, reports itself online
// through onCallabackOnlineStatus. Over Robolectric's WifiManager shadow.
package com.tencent.device.shadows;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

@Implements(WifiManager.class)
public class ShadowPhoneWifi extends ShadowWifiManager {
    @Implementation
    @Override
    protected boolean enableNetwork(int netId, boolean attemptConnect) {
        boolean ok = super.enableNetwork(netId, attemptConnect);
        for (WifiConfiguration c : getConfiguredNetworks()) {
            if (attemptConnect && c.networkId == netId) {
                WifiInfo info = ShadowWifiInfo.newInstance();
                ((ShadowWifiInfo) Shadow.extract(info)).setSSID(c.SSID.replaceAll("^\"|\"$", ""));
                setConnectionInfo(info);
                DevicePlatform.laterCallback("onCallabackOnlineStatus", 0, 11);
            }
        }
        return ok;
    }
}
