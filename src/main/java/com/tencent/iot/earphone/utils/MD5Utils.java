/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns lowercase hex.
 */
package com.tencent.iot.earphone.utils;

import java.security.MessageDigest;

public class MD5Utils {

    /**
     * 32位小写十六进制md5
     */
    public static String getMD5(String str) {
        try {
            // Any exception, including one from a null input, returns an empty string.
            MessageDigest md = MessageDigest.getInstance("MD5");
            return IpUtils.bytesToHex(md.digest(str.getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
