// Stand-in for the app's native Opus stream decoder used for TTS (JNI library not available; a
// pure-Java decoder such as concentus's OpusDecoder would fill this role).
package com.tencent.iot.opus;

public class OpusDecoder {
    private int frameMs;
    private int sampleRate;
    private int channels;

    public int init(int frameMs, int sampleRate, int channels) {
        this.frameMs = frameMs;
        this.sampleRate = sampleRate;
        this.channels = channels;
        return 0;
    }
}
