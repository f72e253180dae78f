/*
 * Hands out packet sequence numbers 1, 2, ... 255, then 0, and round again.
 */
package com.tencent.iot.earphone.utils;

/**
 * 发往耳机的包序号，0..255循环
 */
public class SequenceUtil {

    private static int sequence = 0;

    public static synchronized int sequenceGenerate() {
        sequence = (sequence + 1) & 0xFF;
        return sequence;
    }
}
