// Stand-in for the voice SDK's XWTTSDataInfo data class (outside SDK): one TTS chunk,
// ordered by seq.
package com.tencent.xiaowei.info;

public class XWTTSDataInfo implements Comparable<XWTTSDataInfo> {
    public String resID;
    public boolean isEnd;
    public long seq;
    public int format;
    public int sampleRate;
    public int pcmSampleRate;
    public int channel;
    public byte[] data;

    @Override
    public int compareTo(XWTTSDataInfo o) {
        return Long.compare(seq, o.seq);
    }
}
