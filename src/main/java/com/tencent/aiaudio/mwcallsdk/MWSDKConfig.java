/*
 * IM start-up settings: app id and account type come from the constructor, and the log level comes
 * from a chaining setter, defaulting to LOG_INFO.
 */
package com.tencent.aiaudio.mwcallsdk;

import android.text.TextUtils;

/** SDK初始化参数：IM的sdkappid、accounttype与日志级别 */
public class MWSDKConfig {
    private int sdkappid;
    private String accounttype;
    private int logLevel = MWConstants.LOG_INFO;

    public MWSDKConfig(int sdkappid, String accounttype) {
        this.sdkappid = sdkappid;
        this.accounttype = accounttype;
    }

    public MWSDKConfig setLogLevel(int logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    /**
     * Valid only when the app id is positive and the account type is neither null nor empty. For
     * example, (0, "x") and (5, "") both fail.
     */
    public boolean isValid() {
        return sdkappid > 0 && !TextUtils.isEmpty(accounttype);
    }

    public int getSdkappid() {
        return sdkappid;
    }

    public String getAccounttype() {
        return accounttype;
    }

    public int getLogLevel() {
        return logLevel;
    }
}
