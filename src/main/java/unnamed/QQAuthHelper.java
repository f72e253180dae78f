/*
 * Thin wrapper around one Tencent SDK instance. The instance methods read and set the session and
 * start a login or a login check, while the static methods act on the SDK globally. Every SDK
 * listener is built by wrap, so callers only deal with LoginCallback, and errors reach them as
 * LoginResult.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * QQ 互联登录的封装：会话（openid、token、有效期）与登录/校验，结果转给 LoginCallback。
 */
public class QQAuthHelper {
    private final Tencent tencent;

    /**
     * Private, so instances come only from create, which builds the SDK object for the given app
     * id.
     */
    private QQAuthHelper(Tencent tencent) {
        this.tencent = tencent;
    }

    public static QQAuthHelper create(String appId, Context context) {
        return new QQAuthHelper(Tencent.createInstance(appId, context));
    }

    public static void setPermissionGranted(boolean granted, String model) {
        Tencent.setIsPermissionGranted(granted, model);
    }

    /**
     * Passes an activity result to the SDK and reports through the same wrapper as login; the
     * boolean returned is the SDK's own return value.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data, LoginCallback callback) {
        return Tencent.onActivityResultData(requestCode, resultCode, data, wrap(callback));
    }

    /** 读取上次保存的 QQ 会话。 */
    public void initSession(Context context) {
        // The context argument is not used; the SDK instance loads the session by itself.
        tencent.loadSession();
    }

    public boolean isSessionValid() {
        return tencent.isSessionValid();
    }

    public void setOpenId(String openId) {
        tencent.setOpenId(openId);
    }

    /** expiresIn：从现在起的有效秒数。 */
    public void setAccessToken(String accessToken, String expiresIn) {
        tencent.setAccessToken(accessToken, expiresIn);
    }

    public String getOpenId() {
        return tencent.getOpenId();
    }

    public String getAccessToken() {
        return tencent.getAccessToken();
    }

    /** 剩余有效秒数。 */
    public long getExpiresIn() {
        return tencent.getExpiresIn();
    }

    public void checkLogin(LoginCallback callback) {
        tencent.checkLogin(wrap(callback));
    }

    public void login(Activity activity, String scope, LoginCallback callback) {
        tencent.login(activity, scope, wrap(callback));
    }

    /**
     * callback is used without a null check, so every caller must pass one.
     */
    private static IUiListener wrap(final LoginCallback callback) {
        return new IUiListener() {
            @Override
            public void onComplete(Object response) {
                callback.onComplete(response);
            }

            @Override
            public void onError(UiError error) {
                // The error code and message are copied from UiError and tagged "qq"; onComplete
                // passes the raw SDK response through untouched.
                callback.onError(new LoginResult(error.errorCode, "qq", error.errorMessage));
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        };
    }
}
