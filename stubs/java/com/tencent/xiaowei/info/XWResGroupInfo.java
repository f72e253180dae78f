// Stand-in for the voice SDK's XWResGroupInfo data class (outside SDK): the fields the app reads and writes.
package com.tencent.xiaowei.info;

public class XWResGroupInfo implements java.io.Serializable {
    public XWResourceInfo[] resources = new XWResourceInfo[0];

    @Override
    public String toString() {
        return java.util.Arrays.toString(resources);
    }
}
