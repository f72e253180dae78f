// Stand-in for the app's native Opus decoder (JNI library not available). A pure-Java decoder
// (io.github.jaredmdobson:concentus, OpusDecoder) would fill this role; until then each frame
// decodes to silence of the requested length.
package com.tencent.iot.opus;

import java.util.Arrays;

public class OpusTool {
    private int sampleRate;
    private int channels;

    public int initDecoder(int sampleRate, int channels) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        return 0;
    }

    /**
     * @return 解出的采样数
     */
    public int decodePcm(byte[] data, int dataLen, short[] pcm, int pcmLen) {
        int samples = Math.min(pcmLen, pcm.length);
        Arrays.fill(pcm, 0, samples, (short) 0);
        return samples;
    }

    public void releaseDecoder() {
        sampleRate = 0;
        channels = 0;
    }
}
