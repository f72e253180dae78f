// Stand-in for the voice SDK's XWCCMsgInfo data class (outside SDK): the fields the app reads and writes.
package com.tencent.xiaowei.info;

public class XWCCMsgInfo {
    public String businessName;
    public byte[] msgBuf;
}
