/*
 * Wraps the IM SDK's singleton manager to start the call SDK, log a user in and out, and report
 * when that user is dropped. initSDK must succeed before login, because it saves the application
 * context and sets up logging and the IM SDK. login keeps the user config so the status listener
 * can find the caller's offline callback later. A forced offline and an expired signature both
 * reach the caller as the same onUserOffline event. Server time, login user and context are read
 * from the IM manager or from state saved during init.
 */
package com.tencent.aiaudio.mwcallsdk.impl;

import android.content.Context;
import android.support.annotation.NonNull;

import com.tencent.aiaudio.mwcallsdk.IMWCallback;
import com.tencent.aiaudio.mwcallsdk.MWCallSDKManager;
import com.tencent.aiaudio.mwcallsdk.MWSDKConfig;
import com.tencent.aiaudio.mwcallsdk.MWUserConfig;
import com.tencent.aiaudio.mwcallsdk.utils.MWFunc;
import com.tencent.aiaudio.mwcallsdk.utils.log.MWLog;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;

/**
 * sdk管理器impl
 */
public class CallSDKMgrImpl extends MWCallSDKManager implements TIMUserStatusListener {
    /**
     * Application context saved by initSDK; stays null until initSDK gets past its argument check,
     * and getContext returns it as is.
     */
    private Context mContext;
    private static final String TAG = "CallSDKMgrImpl";
    /**
     * User config from the latest login call; the status listeners read it when the IM SDK reports
     * the user offline.
     */
    private MWUserConfig mUserConfig;

    @Override
    public boolean initSDK(@NonNull Context context, @NonNull MWSDKConfig sdkConfig) {
        // Null arguments fail here, before the logger is set up, so nothing is logged for them.
        if (context == null || sdkConfig == null) {
            return false;
        }
        // Keeping the application context rather than the passed one keeps the manager from
        // holding on to an Activity.
        mContext = context.getApplicationContext();
        // Logging starts before validation so the invalid-config failure below can be written to
        // the log.
        MWLog.init(mContext, sdkConfig.getLogLevel());
        if (sdkConfig == null || !sdkConfig.isValid()) {
            MWLog.e(TAG, "Init|init failed, param invalid");
            return false;
        }

        TIMSdkConfig config = new TIMSdkConfig(sdkConfig.getSdkappid())
                .setAccoutType(sdkConfig.getAccounttype())
                .setLogLevel(MWFunc.convertToTIMLogLevel(sdkConfig.getLogLevel()));

        // A false return from the IM SDK makes init fail, but mContext and the logger stay set.
        if (!TIMManager.getInstance().init(mContext, config)) {
            MWLog.e(TAG, "Init|init failed, init ImSDK failed");
            return false;
        }

        MWLog.i(TAG, "Init|init succ");
        return true;
    }

    @Override
    public void login(@NonNull MWUserConfig userConfig, @NonNull final IMWCallback cb) {
        // Stored before the IM listener is registered, so an offline event raised after login
        // finds this config.
        mUserConfig = userConfig;

        TIMUserConfig config = new TIMUserConfig();
        config.setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                // The field is read once into a local, so the null check and the call use the same
                // config even if login runs again meanwhile.
                MWUserConfig userConfig = mUserConfig;
                if (userConfig != null && userConfig.getStatusListener() != null) {
                    MWLog.w(TAG, "onUserOffline|onForceOffline");
                    userConfig.getStatusListener().onUserOffline();
                } else {
                    MWLog.w(TAG, "onUserOffline|onForceOffline, no ccallback found");
                }
            }

            @Override
            public void onUserSigExpired() {
                MWUserConfig userConfig = mUserConfig;
                if (userConfig != null && userConfig.getStatusListener() != null) {
                    MWLog.w(TAG, "onUserOffline|onUserSigExpired");
                    userConfig.getStatusListener().onUserOffline();
                } else {
                    MWLog.w(TAG, "onUserOffline|onUserSigExpired, no ccallback found");
                }
            }
        });

        TIMManager.getInstance().setUserConfig(config);
        // Login runs asynchronously: the result arrives only through cb, with IM errors tagged as
        // module "ImSDK" and success reported as 0.
        TIMManager.getInstance().login(userConfig.getIdentifier(), userConfig.getUserSig(), new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                MWLog.e(TAG, "Login|login im failed, module: ImSDK|code: " + code + "|desc: " + desc);
                cb.onError("ImSDK", code, desc);
            }

            @Override
            public void onSuccess() {
                cb.onSuccess(0);
            }
        });
    }

    @Override
    public void logout(final IMWCallback cb) {
        // Unlike login, cb may be null here; both outcomes are then only logged.
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                MWLog.e(TAG, "Logout|logout failed, code: " + code + "|desc: " + desc);
                if (cb != null) {
                    cb.onError("ImSDK", code, desc);
                }
            }

            @Override
            public void onSuccess() {
                MWLog.e(TAG, "Logout|logout succ");
                if (cb != null) {
                    cb.onSuccess(0);
                }
            }
        });
    }

    @Override
    public long getServerTime() {
        // The IM SDK keeps the offset between server and local clock, and adding it to local
        // seconds gives server seconds, e.g. local 1000 with an offset of 5 gives 1005.
        long timeDiff = TIMManager.getInstance().getServerTimeDiff();
        return System.currentTimeMillis()/1000 + timeDiff;
    }

    @Override
    public String getVersion() {
        return "1.0.0";
    }

    @Override
    public String getLoginUser() {
        return TIMManager.getInstance().getLoginUser();
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public void onForceOffline() {
        // Same handling as the listener registered in login: the status listener is looked up when
        // the event fires, and a missing one is only logged.
        MWUserConfig userConfig = mUserConfig;
        if (userConfig != null && userConfig.getStatusListener() != null) {
            MWLog.w(TAG, "onUserOffline|onForceOffline");
            userConfig.getStatusListener().onUserOffline();
        } else {
            MWLog.w(TAG, "onUserOffline|onForceOffline, no ccallback found");
        }
    }

    @Override
    public void onUserSigExpired() {
        MWUserConfig userConfig = mUserConfig;
        if (userConfig != null && userConfig.getStatusListener() != null) {
            MWLog.w(TAG, "onUserOffline|onUserSigExpired");
            userConfig.getStatusListener().onUserOffline();
        } else {
            MWLog.w(TAG, "onUserOffline|onUserSigExpired, no ccallback found");
        }
    }
}
