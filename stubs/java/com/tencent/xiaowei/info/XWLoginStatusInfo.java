// Stand-in for the voice SDK's XWLoginStatusInfo data class (outside SDK): the fields the app reads and writes.
package com.tencent.xiaowei.info;

public class XWLoginStatusInfo {
    public int type;
    public String appID;
    public String openID;
    public String accessToken;
}
