// Stand-in for the Java face of the device SDK's native AI-audio engine (libtxappsdk): its two
// natives are answered in tests/runs by the Robolectric shadow com.tencent.device.shadows.ShadowAIAudioEngine.
package com.tencent.device.JNICallCenter;

import java.util.Map;

public class AIAudioEngine {
    /** 设备绑定者：uin、是否管理员(1 管理员, 2 被分享者)、昵称、头像、tinyId */
    public static class UserInfo {
        public long mUin;
        public int mIsAdmin;
        public String mNickName;
        public String mImageUrl;
        public long mTinyId;
    }

    /** 名字与uin的对应 */
    public static class NameUinBindInfo {
        public long mUin;
        public String mName;
        public int mType;

        public NameUinBindInfo(long uin, String name, int type) {
            mUin = uin;
            mName = name;
            mType = type;
        }
    }

    /** HashMap&lt;Long, UserInfo&gt; of the device's binders, keyed by uin */
    public static native Map fetchUserInfos(long din);

    /** HashMap&lt;String, NameUinBindInfo&gt; of the device's names, keyed by the uin as decimal string */
    public static native Map getName2UinList(long din);
}
