/*
 * Converts between byte arrays, numbers and hex strings.
 */
package com.tencent.iot.earphone.utils;

public class CryptUtil {

    /**
     * 高字节在前的无符号数
     */
    public static long bytesToDecimal(byte[] bytes) {
        // Empty input gives 0; {0x01, 0x02} gives 258.
        long value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    public static String bytesToHex(byte[] bytes) {
        return IpUtils.bytesToHex(bytes);
    }

    public static byte[] hexStringToByteArray(String hex) {
        int len = hex.length();
        byte[] data = new byte[len / 2];
        // "0aff" gives {0x0a, 0xff}. An odd trailing character is ignored, because the array holds
        // len/2 bytes.
        for (int i = 0; i + 1 < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        }
        return data;
    }
}
