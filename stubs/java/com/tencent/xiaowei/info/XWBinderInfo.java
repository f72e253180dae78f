// Stand-in for the voice SDK's XWBinderInfo data class (outside SDK): the fields the app reads and writes.
package com.tencent.xiaowei.info;

public class XWBinderInfo {
    public String name;
    public long tinyId;

    @Override
    public String toString() {
        return "XWBinderInfo{name=" + name + ", tinyId=" + tinyId + "}";
    }
}
