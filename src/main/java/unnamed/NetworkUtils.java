/*
 * Maps the current APN reported by NetworkDetector to a small integer network class.
 */
package unnamed;

import android.content.Context;

import com.tencent.iot.net.APN;

/**
 * 当前网络类型码：0 无网络，1 WiFi，2 2G，3 3G，4 4G，其他（未知）为 -1。
 */
public class NetworkUtils {
    public static int getNetworkTypeOrDefault(Context context) {
        // Without a context the refresh is skipped, and the state NetworkDetector already holds is
        // read.
        if (context != null) {
            NetworkDetector.refreshNetworkState();
        }
        APN apn = NetworkDetector.getApnType();
        switch (apn) {
            case NO_NETWORK:
                return 0;
            case WIFI:
                return 1;
            // These six values all map to 2; APN values not listed in the switch fall through to
            // -1.
            case CMWAP:
            case CMNET:
            case UNIWAP:
            case UNINET:
            case CTWAP:
            case CTNET:
                return 2;
            case WAP3G:
            case NET3G:
                return 3;
            case WAP4G:
            case NET4G:
                return 4;
            default:
                return -1;
        }
    }
}
