// Stand-in for the voice SDK's XWPlayStateInfo data class (outside SDK): the fields the app reads and writes.
package com.tencent.xiaowei.info;

public class XWPlayStateInfo {
    public XWAppInfo appInfo;
    public String playID;
    public String playContent;
    public int state;
    public long playOffset;
}
