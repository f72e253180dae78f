/*
 * Static slots shared by the whole process: each setter overwrites the single stored value, and
 * each getter returns null until its setter has run.
 */
package com.tencent.device.datadef;

import android.graphics.Bitmap;

/** 当前QQ用户的头像和昵称，供设备侧展示。 */
public class MobileQQObject {
    private static Bitmap sHead;
    private static String sNickname;

    public static void setHead(Bitmap head) {
        sHead = head;
    }

    public static Bitmap getHead() {
        return sHead;
    }

    public static void setNickname(String nickname) {
        sNickname = nickname;
    }

    public static String getNickname() {
        return sNickname;
    }
}
