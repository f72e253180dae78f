/*
 * Passes the stored account's tokens to a TokenManagerImpl.TokenCallback synchronously, always
 * with code 0, read straight from LoginUtil storage without any network check. Both account types
 * report the same fields; a missing record or a null callback produces no call.
 */
package unnamed;

import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.utils.LoginUtil;

/**
 * 提供用户token的管理
 */
public class TokenManager {
    /**
     * Created on the first getInstance call; clearInstance drops it so the next call builds a new
     * one.
     */
    private static TokenManager instance;
    private static String TAG = "TokenManger";

    private TokenManager() {

    }

    public static TokenManager getInstance() {
        if (instance == null) {
            instance = new TokenManager();
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }


    public void fetchToken(TokenManagerImpl.TokenCallback callback) {

        LoginUtil.AccountInfo localInfo = LoginUtil.loadAccountInfo(CommonApplication.application);
        if (localInfo == null) return;

        if (localInfo.mAccountType != 1) {
            if (callback != null) {
                // expiresIn here is the stored absolute deadline in ms, not a duration in seconds.
                callback.onTokenResult(0, localInfo.mOpenID, localInfo.mAccessToken, localInfo.mRefeshAccessToken, localInfo.mAccountType, localInfo.mExpiresIn, localInfo.mUnionid);
            }
        } else {
            if (callback != null) {
                callback.onTokenResult(0, localInfo.mOpenID, localInfo.mAccessToken, localInfo.mRefeshAccessToken, localInfo.mAccountType, localInfo.mExpiresIn, localInfo.mUnionid);
            }
        }

    }

}
