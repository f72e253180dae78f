// Stand-in for the native AI-audio engine behind AIAudioEngine (device SDK, libtxappsdk): answers
// a device's binders and names from DevicePlatform's state, and pushes the same lists through
// ListenerHelper.onFetchUserInfos / onGetName2UinList as the native side does after a fetch.
package com.tencent.device.shadows;

import com.tencent.device.JNICallCenter.AIAudioEngine;
import com.tencent.device.appsdk.utils.ListenerHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

@Implements(AIAudioEngine.class)
public class ShadowAIAudioEngine {

    @Implementation
    protected static Map fetchUserInfos(final long din) {
        HashMap<Long, AIAudioEngine.UserInfo> map = DevicePlatform.userInfos(din);
        if (DevicePlatform.deviceByDin(din) != null && !DevicePlatform.state().optBoolean("userInfosPushed" + din)) {
            // the first fetch of a device refreshes from the server and pushes the result once
            DevicePlatform.put(DevicePlatform.state(), "userInfosPushed" + din, true);
            DevicePlatform.later(() -> ListenerHelper.getInstance().onFetchUserInfos(din, DevicePlatform.userInfos(din)));
        }
        return map;
    }

    @Implementation
    protected static Map getName2UinList(final long din) {
        final int cookie = DevicePlatform.cookie();
        DevicePlatform.later(() -> ListenerHelper.getInstance().onGetName2UinList(cookie,
                DevicePlatform.deviceByDin(din) != null ? 0 : 1, DevicePlatform.names(din)));
        return DevicePlatform.names(din);
    }
}
