// Stand-in for the voice SDK control layer's media item (outside SDK).
package com.tencent.xiaowei.control.info;

public class XWeiMediaInfo {
    public String resId;
    public String content;
    public String description;
    public int type;
    public long offset;
}
