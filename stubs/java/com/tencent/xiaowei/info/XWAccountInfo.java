// Stand-in for the voice SDK's XWAccountInfo data class (outside SDK): the fields the app reads and writes.
package com.tencent.xiaowei.info;

public class XWAccountInfo {
    public int type;
    public String appid;
    public String account;
    public String token;
}
