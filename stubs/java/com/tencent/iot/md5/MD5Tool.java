// Stand-in for the app's native CGI signer (JNI library not available; it holds the salt shared with
// the iot-service server). The digest is md5 over the fields and the salt from the system property
// "xiaowei.cgi.salt".
package com.tencent.iot.md5;

import com.tencent.iot.earphone.utils.MD5Utils;

public class MD5Tool {

    private static String salt() {
        return System.getProperty("xiaowei.cgi.salt", "");
    }

    public static String getBlueInfoPostMd5(int pid, int time) {
        return MD5Utils.getMD5(pid + "" + time + salt());
    }

    public static String getLicensePostMd5(int pid, String sn, int time) {
        return MD5Utils.getMD5(pid + sn + time + salt());
    }
}
