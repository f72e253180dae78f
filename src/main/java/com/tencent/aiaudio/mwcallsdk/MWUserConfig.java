/*
 * Login credentials, an identifier and a user signature, plus an optional IMWUserStatusListener
 * attached by a chaining setter.
 */
package com.tencent.aiaudio.mwcallsdk;

/** 登录参数 */
public class MWUserConfig {
    private String identifier;
    private String userSig;
    /**
     * Null unless setStatusListener is called.
     */
    private IMWUserStatusListener statusListener;

    public MWUserConfig(String identifier, String userSig) {
        this.identifier = identifier;
        this.userSig = userSig;
    }

    public MWUserConfig setStatusListener(IMWUserStatusListener listener) {
        statusListener = listener;
        return this;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getUserSig() {
        return userSig;
    }

    public IMWUserStatusListener getStatusListener() {
        return statusListener;
    }
}
