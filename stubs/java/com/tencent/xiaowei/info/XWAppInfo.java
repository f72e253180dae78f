// Stand-in for the voice SDK's XWAppInfo data class (outside SDK): the fields the app reads and writes.
package com.tencent.xiaowei.info;

public class XWAppInfo implements java.io.Serializable {
    public String ID = "";
    public String name = "";

    @Override
    public String toString() {
        return "{ID=" + ID + ", name=" + name + "}";
    }
}
