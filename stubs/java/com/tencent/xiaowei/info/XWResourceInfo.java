// Stand-in for the voice SDK's XWResourceInfo data class (outside SDK): the fields the app reads and writes.
package com.tencent.xiaowei.info;

public class XWResourceInfo implements java.io.Serializable {
    /** 0 URL, 2 TTS文本, 5 命令 */
    public int format;
    public String ID;
    public String content;
    public int playCount;
    public long offset;

    @Override
    public String toString() {
        return "{format=" + format + ", ID=" + ID + ", content=" + content + "}";
    }
}
