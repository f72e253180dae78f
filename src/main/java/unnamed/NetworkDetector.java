/*
 * Classifies the current connection into an APN value plus Wi-Fi or cellular details, and caches
 * the result in static fields. getNetworkState, getApnType and isNetworkAvailable detect lazily,
 * refreshing only while the cached apnType is still UN_DETECT. Later connectivity changes
 * therefore show up only after an explicit refreshNetworkState. Detection first checks for an
 * active network, then either fills in Wi-Fi identifiers or maps the mobile operator code, proxy
 * setting and radio type to an APN.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.net.APN;

public class NetworkDetector {

    /**
     * Replaced as a whole on each refresh and never changed here after being stored, so a caller
     * holding an old instance keeps the earlier snapshot.
     */
    private static NetworkState networkState = new NetworkState();

    private static boolean networkAvailable = true;
    private static boolean checkPending = false;

    /**
     * Once any detection has stored a result, even NO_NETWORK, this returns the flag from that
     * detection without checking again.
     */
    public static boolean isNetworkAvailable(){
        if (networkState.apnType == APN.UN_DETECT) {
            refreshNetworkState();
        }
        return networkAvailable;
    }

    public static boolean isProxySet() {
        return !TextUtils.isEmpty(Proxy.getDefaultHost());
    }

    public static NetworkState getNetworkState(){
        if (networkState.apnType == APN.UN_DETECT) {
            refreshNetworkState();
        }
        return networkState;
    }

    public static APN getApnType(){ return getNetworkState().apnType; }

    /**
     * Reads the application context from CommonApplication, so it must not run before that field
     * is set.
     */
    public static void refreshNetworkState(){
        networkState = detectNetworkState(CommonApplication.application);
    }

    private static NetworkState detectNetworkState(Context context){
        NetworkState state = new NetworkState();
        NetworkInfo info = null;
        try {
            ConnectivityManager manager = (ConnectivityManager)context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if(manager != null) {
                info = manager.getActiveNetworkInfo();
            }
            // A missing connectivity service, no active network, or a network marked unavailable
            // all end detection with NO_NETWORK and the flag cleared.
            if(info == null || !info.isAvailable()) {
                networkAvailable = false;
                state.apnType = APN.NO_NETWORK;
                return state;
            }
        } catch (Throwable e){
            // ignore it
        }

        // Also reached when the lookup above throws; info then stays null and the mobile branch
        // runs.
        networkAvailable = true;

        // On Wi-Fi the proxy, operator and radio fields keep their defaults. Only BSSID and SSID
        // are filled, and if reading them fails they stay empty strings.
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            state.apnType = APN.WIFI;

            WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            if (wifi != null){
                try {
                    WifiInfo wInfo = wifi.getConnectionInfo();
                    if (wInfo != null) {
                        state.wifiBssid = wInfo.getBSSID();
                        state.wifiSsid = wInfo.getSSID();
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }

        }else {
            // The mobile path builds a fresh state, so nothing set on the local state above
            // carries over.
            state = detectMobileNetwork(context);
        }
        return state;
    }

    private static NetworkState detectMobileNetwork(Context context) {
        NetworkState state = new NetworkState();
        // In every mapped branch below, this flag picks the WAP variant over the NET one.
        boolean proxyEnabled = isProxySet();
        state.proxyEnabled = proxyEnabled;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service the state keeps apnType UN_DETECT, so the next lazy getter
        // call detects again.
        if (tm == null) {
            return state;
        }
        String operatorCode = tm.getNetworkOperator();
        state.operatorCode = operatorCode;
        // Reading the radio type needs READ_PHONE_STATE on current Android; without it the type
        // stays unknown.
        int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        try {
            networkType = tm.getNetworkType();
        } catch (SecurityException e) {
            // READ_PHONE_STATE not granted
        }
        state.networkType = networkType;
        // The label lets each inner case leave the outer switch directly, and every inner default
        // assigns and breaks too, so no outer case falls through into the next operator. For
        // example, operator type 1 on HSPA with a proxy yields WAP3G, and type 2 on any non-LTE
        // radio yields CTNET or CTWAP. An unmatched operator (-1) yields UNKNOWN or UNKNOW_WAP.
        IF: switch (getOperatorType(operatorCode)) {
            case 0: // china mobile
                switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        if (proxyEnabled) {
                            state.apnType = APN.CMWAP;
                        }
                        else {
                            state.apnType = APN.CMNET;
                        }
                        break IF;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        if (proxyEnabled) {
                            state.apnType = APN.WAP4G;
                        }
                        else {
                            state.apnType = APN.NET4G;
                        }
                        break IF;
                    default:
                        if (proxyEnabled) {
                            state.apnType = APN.UNKNOW_WAP;
                        }
                        else {
                            state.apnType = APN.UNKNOWN;
                        }
                        break IF;
                }
            case 1: // china unicom
                switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        if (proxyEnabled) {
                            state.apnType = APN.UNIWAP;
                        }
                        else {
                            state.apnType = APN.UNINET;
                        }
                        break IF;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        if (proxyEnabled) {
                            state.apnType = APN.WAP3G;
                        }
                        else {
                            state.apnType = APN.NET3G;
                        }
                        break IF;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        if (proxyEnabled) {
                            state.apnType = APN.WAP4G;
                        }
                        else {
                            state.apnType = APN.NET4G;
                        }
                        break IF;
                    default:
                        if (proxyEnabled) {
                            state.apnType = APN.UNKNOW_WAP;
                        }
                        else {
                            state.apnType = APN.UNKNOWN;
                        }
                        break IF;
                }
            case 2: // china telecom
                switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        if (proxyEnabled) {
                            state.apnType = APN.WAP4G;
                        }
                        else {
                            state.apnType = APN.NET4G;
                        }
                        break IF;
                    default:
                        if (proxyEnabled) {
                            state.apnType = APN.CTWAP;
                        } else {
                            state.apnType = APN.CTNET;
                        }
                        break IF;
                }
            default:
                if (proxyEnabled) {
                    state.apnType = APN.UNKNOW_WAP;
                }
                else {
                    state.apnType = APN.UNKNOWN;
                }
        }
        return state;
    }

    /**
     * Maps an operator code string to 0, 1 or 2 by exact match against fixed codes, and returns -1
     * for null, empty or any other code.
     */
    public static int getOperatorType(String operator) {
        if (!TextUtils.isEmpty(operator)) {
            if (operator.equals("46000") || operator.equals("46002")
                    || operator.equals("46007"))
                return 0;
            if (operator.equals("46001"))
                return 1;
            if (operator.equals("46003"))
                return 2;

        }
        return -1;
    }

}
