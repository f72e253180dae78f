// Stand-in for the voice SDK's XWLoginInfo data class (outside SDK): the fields the app reads and writes.
package com.tencent.xiaowei.info;

public class XWLoginInfo {
    public String deviceName;
    public String license;
    public String serialNumber;
    public String srvPubKey;
    public long productId;
    public int productVersion;
    public int networkType;
    public int runMode;
    public String sysPath;
    public long sysCapacity;
    public String appPath;
    public long appCapacity;
    public String tmpPath;
    public long tmpCapacity;
}
