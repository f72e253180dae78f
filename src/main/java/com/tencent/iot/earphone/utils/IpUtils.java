/*
 * Packs and unpacks integers as bytes, formats bytes as hex, and offers small string helpers.
 */
package com.tencent.iot.earphone.utils;

/**
 * 耳机协议的字节转换，多字节字段均为小端
 */
public class IpUtils {

    public static byte[] intToBytes(int value) {
        // 0x12345678 gives 78 56 34 12.
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static byte[] longToBytes(long value) {
        byte[] bytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            // Byte i holds bits 8i to 8i+7, so the lowest byte comes first.
            bytes[i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }

    /**
     * @param bigEndian false时低字节在前
     */
    public static byte[] getBytes(short value, boolean bigEndian) {
        byte lo = (byte) value, hi = (byte) (value >> 8);
        // 0x1234 gives 12 34 when bigEndian is true, and 34 12 otherwise.
        return bigEndian ? new byte[]{hi, lo} : new byte[]{lo, hi};
    }

    /**
     * @param littleEndian true时bytes[0]为低字节
     */
    public static short getShort(byte[] bytes, boolean littleEndian) {
        int b0 = bytes[0] & 0xFF, b1 = bytes[1] & 0xFF;
        // Only the first two bytes are read: {0x34, 0x12} gives 0x1234 when littleEndian is true,
        // and 0x3412 otherwise.
        return (short) (littleEndian ? (b1 << 8 | b0) : (b0 << 8 | b1));
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Two lowercase digits per byte, so {0x0A, 0xFF} gives "0aff".
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    public static boolean isUUIDEquals(String uuid1, String uuid2) {
        // Case-insensitive; a null first argument gives false.
        return uuid1 != null && uuid1.equalsIgnoreCase(uuid2);
    }

    public static String reverseStr(String str) {
        return str == null ? null : new StringBuilder(str).reverse().toString();
    }
}
