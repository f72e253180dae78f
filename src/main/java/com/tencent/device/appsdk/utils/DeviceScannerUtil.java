/*
 * Parses a device binding QR code into a product id, serial number and token. parseQRCodeUrl
 * accepts only codes that start with one of two fixed URL prefixes. It reads the query parameters
 * and checks them against the constants at the bottom, and the public fields hold the results.
 */
package com.tencent.device.appsdk.utils;

import android.text.TextUtils;

public class DeviceScannerUtil {

    private final String TAG = "DeviceScannerUtil";

    public static class DeviceQRCodeParser{
        public int pid = 0;
        public String strDevSN = "";
        public String strDevToken = "";

        /**
         * Returns false on any failure. The token is stored as soon as it is seen, and pid is
         * stored before its range check, so after a false return these fields may hold partial
         * values; strDevSN is set only on success. Example:
         * "?pid=1000000001&sn=ABCDEFGHIJKLMNOP&token=x" gives pid 1000000001, that 16-character
         * serial number and token x.
         */
        public boolean parseQRCodeUrl(String code) {
            if (code == null) {
                return false;
            }

            if (code.startsWith(QCODE) || code.startsWith(QRCODE)) {
                // ok
            } else {
                return false;
            }

            // Without a '?', indexOf returns -1, so the whole code is kept and split as
            // parameters.
            String subst = code.substring((code.indexOf("?") + 1));

            if (TextUtils.isEmpty(subst)) {
                return false;
            }

            String pidStr = null;
            String devSNStr = "";

            String[] items = subst.split("&");
            if (items != null) {
                for (int i = 0; i < items.length; i++) {

                    // A pair with no '=' or with more than one is skipped, e.g. "token=a=b" splits
                    // into three parts. A repeated key overwrites its earlier value.
                    String[] params = items[i].split("=");

                    if (params != null && params.length == 2) {
                        if (params[0].equals(PARAM_PID)) {
                            pidStr = params[1];
                        } else if (params[0].equals(PARAM_SN)) {
                            devSNStr = params[1];
                        } else if (params[0].equals(PARAM_TOKEN)) {
                            strDevToken = params[1];
                        }
                    }
                }

            }

            if (TextUtils.isEmpty(pidStr)) {
                return false;
            }

            // devSN可以为空；如果不为空，必需为16B
            if (!TextUtils.isEmpty(devSNStr)) {
                if (devSNStr.length() != PARAM_SN_LEN) {
                    return false;
                }
            }

            try {
                pid = Integer.parseInt(pidStr);
            } catch (NumberFormatException e) {
                return false;
            }

            // Ids below 1000000000, including negatives, are rejected. Digits beyond the int range
            // already failed in parseInt.
            if (pid < PARAM_PID_MIN_VALUE) {
                return false;
            }

            strDevSN = devSNStr;

            return true;
        }

    }

    private static final String PARAM_PID = "pid";
    private static final String PARAM_SN = "sn";
    private static final String PARAM_TOKEN = "token";
    private static final int PARAM_PID_MIN_VALUE = 1000000000;
    private static final int PARAM_SN_LEN = 16;

    private static final String QCODE = "https://xiaowei.tencent.com/device/bind";
    private static final String QRCODE = "https://xiaowei.tencent.com/device/qrcode";


}
