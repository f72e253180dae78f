/*
 * Receives QQ checkLogin results through LoginCallback and turns each into one TokenCallback call.
 * The callback is then dropped, so each registered callback is notified at most once. ret 0
 * reports code 0 with openid and token read from qqAuthHelper; another ret or a JSON error reports
 * -1 with empty strings, and onError and onCancel report -2.
 */
package unnamed;

import com.tencent.device.QLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenManagerImpl implements LoginCallback
{
    private static TokenManagerImpl instance;
    private TokenCallback callback;
    private QQAuthHelper qqAuthHelper;

    public interface TokenCallback
    {
        void onTokenResult(int code, String openId, String accessToken, String refreshToken, int accountType, long expiresIn, String unionId);
    }

    public static void clearInstance()
    {
        instance = null;
    }

    @Override
    public void onComplete(Object result)
    {
        // Failure defaults, so a non-zero ret and a JSON error both report -1 with empty ids.
        int code = -1;
        String openId = "";
        String accessToken = "";
        try
        {
            int ret = ((JSONObject)result).getInt("ret");
            if (ret == 0)
            {
                QLog.w("TokenManagerImpl", "checkLogin success");
                code = ret;
                openId = qqAuthHelper.getOpenId();
                accessToken = qqAuthHelper.getAccessToken();
            }
            else
            {
                QLog.e("TokenManagerImpl", "checkLogin fail!!!");
            }

            if (callback != null)
            {
                // The refresh token, account type, expiry and union id are always reported as
                // empty or 0 here.
                callback.onTokenResult(code, openId, accessToken, "", 0, 0, "");
            }
        }
        catch (JSONException e)
        {
            if (callback != null)
            {
                callback.onTokenResult(code, openId, accessToken, "", 0, 0, "");
            }
        }
        // Cleared after reporting, so a later result finds no callback and notifies nobody.
        callback = null;
    }

    @Override
    public void onError(LoginResult errorResult)
    {
        QLog.e("TokenManagerImpl", 2, "onError 授权失败,错误码：" + errorResult.errorCode);
        if (callback != null)
        {
            callback.onTokenResult(-2, "", "", "", 0, 0, "");
        }
        callback = null;
    }


    @Override
    public void onCancel()
    {
        QLog.e("TokenManagerImpl", 2, "取消授权");
        if (callback != null)
        {
            callback.onTokenResult(-2, "", "", "", 0, 0, "");
        }
        callback = null;
    }
}
