/*
 * Fetches the QQ nickname and avatar URL for the stored account from the QQ Graph get_user_info
 * endpoint and passes them to a QqInfoCallback. A missing record or a WeChat account (type 1) gets
 * no request and no callback. Code 0 carries nickname and avatar, -1 means the response had a
 * non-zero ret, and -2 means the request failed. An empty or unreadable body, or a JSON parse
 * error, produces no callback.
 */
package unnamed;

import android.text.TextUtils;

import com.tencent.device.QLog;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.utils.LoginUtil;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 获取qq用户信息
 */
public class QQUserInfoFetcher {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built fetcher.
     */
    private static volatile QQUserInfoFetcher instance;
    private String tag = "QQUserInfoAPI";

    private QQUserInfoFetcher() {

    }
    public static QQUserInfoFetcher getInstance() {
        if (instance == null) {
            synchronized (QQUserInfoFetcher.class) {
                if (instance == null) {
                    instance = new QQUserInfoFetcher();
                }
            }
        }
        return instance;
    }


    public void fetchUserInfo(final QqInfoCallback callback) {
        LoginUtil.AccountInfo localInfo = LoginUtil.loadAccountInfo(CommonApplication.application);
        if (localInfo == null) return;
        if (localInfo.mAccountType != 1) {
            String qqInfoUrl = String.format("https://graph.qq.com/user/get_user_info?access_token=%s&oauth_consumer_key=%s&openid=%s", localInfo.mAccessToken, "YOUR_QQ_APP_ID", localInfo.mOpenID);
            new RetryHttpClient().getAsync(qqInfoUrl, new RetryHttpClient.HttpCallback() {
                @Override
                public void onSuccess(Response response) {
                    if (response.body() != null) {
                        String resEntity = null;
                        // An IOException leaves resEntity null, which the emptiness check below
                        // skips without any callback.
                        try {
                            resEntity = response.body().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(resEntity)) {
                            try {
                                JSONObject jsonObject = new JSONObject(resEntity);
                                // optInt gives 0 when ret is absent, so a body without ret counts
                                // as success.
                                int retCode = jsonObject.optInt("ret");
                                String nickName = jsonObject.optString("nickname");
                                // Prefers figureurl_qq_2 and falls back to figureurl_qq_1 only
                                // when the first is empty or missing.
                                String headUrl = jsonObject.optString("figureurl_qq_2");
                                if (TextUtils.isEmpty(headUrl)) {
                                    headUrl = jsonObject.optString("figureurl_qq_1");
                                }
                                if (retCode == 0) {
                                    QLog.w(tag, "getQQUserInfo success, nickName: " + nickName + ", headUrl: " + headUrl);
                                    callback.onUserInfo(0, headUrl, nickName);
                                } else {
                                    QLog.e(tag, "getQQUserInfo fail!!! retCode: " + retCode);
                                    callback.onUserInfo(-1, "", "");
                                }
                            } catch (Exception e) {
                                // 解析失败时忽略
                            }
                        }
                    }
                }

                @Override
                public void onFailure(String errMsg) {
                    QLog.e(tag, "getQQUserInfo fail!!!");
                    callback.onUserInfo(-2, "", "");
                }
            });
        }
    }

}
