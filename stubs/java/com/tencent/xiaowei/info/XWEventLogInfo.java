// Stand-in for the voice SDK's XWEventLogInfo data class (outside SDK): the fields the app reads and writes.
package com.tencent.xiaowei.info;

public class XWEventLogInfo {
    public String event;
    public long time;
}
