// Stand-in for the app's native SBC decoder (JNI library not available): frame sizes follow the SBC
// frame layout for mono, 8 subbands, 16 blocks and the given bitpool; frames decode to silence.
package com.tencent.iot.sbc;

public class SbcTool {
    private static final int SUBBANDS = 8;
    private static final int BLOCKS = 16;
    private static int bitpool;

    public static int initSbc(int frequency, int mode, int allocation, int blocks, int bitPool) {
        bitpool = bitPool;
        return 0;
    }

    /**
     * 一个SBC帧的字节数：帧头4 + 比例因子 + 采样数据
     */
    public static int getSbcDecodeSize() {
        return 4 + SUBBANDS / 2 + (BLOCKS * bitpool + 7) / 8;
    }

    /**
     * @return 写入pcm的字节数(16位单声道)
     */
    public static int decodeSbc(byte[] sbc, byte[] pcm) {
        int size = Math.min(pcm.length, BLOCKS * SUBBANDS * 2);
        java.util.Arrays.fill(pcm, 0, size, (byte) 0);
        return size;
    }
}
