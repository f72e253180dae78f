// Stand-in for the voice SDK's XWLocationInfo data class (outside SDK): the fields the app reads and writes.
package com.tencent.xiaowei.info;

public class XWLocationInfo {
    public boolean valid;
    public double longitude;
    public double latitude;
    public String address;

    public XWLocationInfo(boolean valid, double longitude, double latitude, String address) {
        this.valid = valid;
        this.longitude = longitude;
        this.latitude = latitude;
        this.address = address;
    }
}
