/*
 * Computes the standard CRC-32 checksum of a whole byte array, returned as an unsigned 32-bit
 * value held in a long.
 */
package com.tencent.xiaowei.util;

import java.util.zip.CRC32;

public class Crc32Util {

    /**
     * 获取字节数组的crc32校验值
     */
    public static long getCrc32(byte[] bytes)
    {
        CRC32 crc32 = new CRC32();
        crc32.update(bytes);
        return crc32.getValue();
    }

}
