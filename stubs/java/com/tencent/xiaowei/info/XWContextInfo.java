// Stand-in for the voice SDK's XWContextInfo data class (outside SDK): the fields the app reads and writes.
package com.tencent.xiaowei.info;

public class XWContextInfo implements java.io.Serializable {
    public String ID;
    public int speakTimeout;
    public int silentTimeout;
}
