/*
 * Holds one detection snapshot. apnType starts as UN_DETECT, which the detector's getters treat as
 * not yet detected.
 */
package unnamed;

import com.tencent.iot.net.APN;

public class NetworkState {

    public APN apnType = APN.UN_DETECT;

    public String operatorCode = "";

    public int networkType = -1;

    public boolean proxyEnabled = false;

    public String wifiBssid = "";

    public String wifiSsid = "";

}
