/*
 * Adds a network with the given SSID and password to the system's saved networks, then switches to
 * the first saved network with that SSID. One WifiConfiguration is reused across calls, so
 * repeated calls overwrite its fields.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.tencent.device.QLog;
import com.tencent.iot.base.CommonApplication;

public class WifiChangeUtil {

    private String logTag = "ChangeWifiUtil";
    private WifiConfiguration wifiConfig = new WifiConfiguration();
    public WifiChangeUtil(){
    }

    public void connectToWifi(String wifiName, String password)
    {
        // A null or empty SSID is logged and nothing else happens.
        if(TextUtils.isEmpty(wifiName)){
            QLog.e(logTag, "setNeedChangedWifi but wifi ssid is null !");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            // A null password becomes empty, so the concatenations below never embed the text
            // null.
            password = "";
        }

        if(wifiConfig != null)
        {
            // The SSID is wrapped in quotes, WifiConfiguration's form for a plain-text name, and
            // the loop below matches that same quoted form.
            wifiConfig.SSID = "\"" + wifiName + "\"";
            wifiConfig.wepKeys[0] = "\"" + password + "\"";
            wifiConfig.wepTxKeyIndex = 0;
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            wifiConfig.preSharedKey = "\"" + password + "\"";
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            WifiManager wifiMgr = (WifiManager) CommonApplication.application.getSystemService(Context.WIFI_SERVICE);
            wifiMgr.addNetwork(wifiConfig);
            // switch to the first saved network whose SSID matches
            for (WifiConfiguration existingConfig : wifiMgr.getConfiguredNetworks()) {
                if (existingConfig.SSID != null && existingConfig.SSID.equals("\"" + wifiName + "\"")) {
                    QLog.e(logTag, "setNeedChangedWifi  change to first ssid: " + wifiName);
                    // Disconnects first; enableNetwork with true then selects this network and
                    // disables the others before a reconnect is requested.
                    wifiMgr.disconnect();
                    wifiMgr.enableNetwork(existingConfig.networkId, true);
                    wifiMgr.reconnect();
                    // Only the first matching saved network is used.
                    break;
                }
            }
        }
    }
}
