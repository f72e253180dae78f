/*
 * Listener with a single callback for when the logged-in user goes offline.
 */
package com.tencent.aiaudio.mwcallsdk;

/** 被踢下线或票据过期时回调 */
public interface IMWUserStatusListener {
    void onUserOffline();
}
