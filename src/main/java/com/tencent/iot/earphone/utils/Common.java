/*
 * Computes a loudness figure for a PCM audio buffer.
 */
package com.tencent.iot.earphone.utils;

public class Common {

    /**
     * 16位小端PCM的平均幅度
     */
    public static int calculateVolumn(byte[] pcm, int len) {
        // An odd trailing byte is ignored; null data or zero samples give 0.
        int count = len / 2;
        if (pcm == null || count <= 0) {
            return 0;
        }
        long sum = 0;
        for (int i = 0; i < count; i++) {
            // The bytes 00 80 form the sample -32768, which adds 32768 to the sum.
            sum += Math.abs((short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8)));
        }
        return (int) (sum / count);
    }
}
