/*
 * Abstract entry point for SDK setup and the account session, with its single instance created
 * lazily as a CallSDKMgrImpl. It covers IM initialisation from an MWSDKConfig and login and logout
 * reported through IMWCallback. It also has accessors for server time, version, logged-in user and
 * context.
 */
package com.tencent.aiaudio.mwcallsdk;

import android.content.Context;

import com.tencent.aiaudio.mwcallsdk.impl.CallSDKMgrImpl;

/** 通话SDK入口：初始化IM、登录登出 */
public abstract class MWCallSDKManager {
    private static MWCallSDKManager instance;

    /**
     * Synchronized, so concurrent first calls still create only one CallSDKMgrImpl.
     */
    public static synchronized MWCallSDKManager getInstance() {
        if (instance == null) {
            instance = new CallSDKMgrImpl();
        }
        return instance;
    }

    public abstract boolean initSDK(Context context, MWSDKConfig sdkConfig);

    public abstract void login(MWUserConfig userConfig, IMWCallback cb);

    public abstract void logout(IMWCallback cb);

    /** 服务器时间，单位秒 */
    public abstract long getServerTime();

    public abstract String getVersion();

    public abstract String getLoginUser();

    public abstract Context getContext();
}
