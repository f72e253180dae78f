/*
 * Runs WeChat login, sharing and mini-program callbacks through one activity and a set of static
 * helpers. login either answers at once from a cached token, refreshes the token over HTTP, or
 * sends an auth request to the WeChat app. In that last case WeChat later starts this activity,
 * whose onCreate or onNewIntent hands the intent to the shared IWXAPI, which then calls onResp.
 * The static api and uiListener are shared by every instance, so login must run before a response
 * arrives for that listener to hear it. HTTP replies come back on OkHttp threads and are moved to
 * the UI thread before the listener is called.
 */
package com.tencent.xiaowei.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.device.QLog;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.utils.LoginUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.xiaowei.qqmusicapi.OpenIDHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LoginCallback;
import unnamed.LoginResult;
import unnamed.ToastUtils;

/**
 * 微信请求以及分享回应类
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";

    public static String APP_ID = "YOUR_WECHAT_APP_ID";
    public static String USER_ID = "YOUR_MINI_PROGRAM_USER_NAME";

    public static String KEY_WX_LOGIN_FLAG = "wxlogin";
    public static String REFRESH_TOKEN = "refresh_token";
    public static String UNION_ID = "unionid";

    /**
     * Created once by init or login and shared by every instance; each entry point null-checks it,
     * so whichever runs first registers the app id.
     */
    private static IWXAPI api;
    /**
     * Set by each login call, replacing any earlier listener; every token, error and cancel result
     * in this class goes to whichever listener was set last.
     */
    private static LoginCallback uiListener;
    /**
     * Set to true when WeChat reports a user cancel in onResp; public and static, so it can be
     * read without an instance.
     */
    public static boolean mIsWXCanceled;

    /**
     * Action and extra keys of the local broadcast sent after a verified mini-program launch
     * response; receivers look up the open id, token and expiry time by these names.
     */
    public interface DiscoveryContract {
        String ACTION_AUTH = "auth";

        String EXTRA_OPEN_ID = "open_id";

        String EXTRA_OPEN_TOKEN = "open_token";

        String EXTRA_EXPIRE_TIME = "expire_time";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this activity starts before init or login has run, the static api is still null, so
        // it is created before the intent is handled.
        if (api == null) {
            init(this);
        }
        // handleIntent decodes the WeChat result carried by the launch intent and calls onReq or
        // onResp on this activity.
        api.handleIntent(getIntent(), this);
    }

    public static void init(Context context) {
        if (api == null) {
            // Registering with the app id lets later sendReq calls reach the WeChat app.
            api = WXAPIFactory.createWXAPI(context, APP_ID, false);
            api.registerApp(APP_ID);
        }
    }

    /**
     * Returns true when a result is on its way to the listener (cached token or refresh request)
     * or when sendReq accepted the auth request; false when WeChat is not installed or sendReq
     * fails. The auth result itself arrives later in onResp.
     */
    public static boolean login(Activity activity, LoginUtil.AccountInfo accountInfo, LoginCallback listener) {
        // Stored before any branch so that the cached path, the refresh callback and onResp all
        // report to this listener.
        uiListener = listener;

        if (loginWithAccountInfo(activity, accountInfo)) {
            return true;
        }

        if (api == null) {
            api = WXAPIFactory.createWXAPI(activity, APP_ID, false);
            api.registerApp(APP_ID);
        }

        if (!api.isWXAppInstalled()) {
            Toast.makeText(activity, "没有安装微信", Toast.LENGTH_SHORT).show();
            return false;
        }

        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "app_login";
        return api.sendReq(req);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest WeChat result, since this activity may
        // be reused rather than recreated.
        setIntent(intent);
        if (api == null) {
            init(this);
        }
        api.handleIntent(intent, this);
    }

    /**
     * Three outcomes: a still valid token is answered from the cache with no network; an expired
     * token with a refresh token is renewed over HTTP; otherwise false, so login falls back to a
     * WeChat auth request. A null or invalid info also gives false.
     */
    private static boolean loginWithAccountInfo(final Activity activity, final LoginUtil.AccountInfo info) {
        if (info == null || !info.isValid()) {
            return false;
        }
        // 授权过期时间 秒
        final long expireIn = (info.mExpiresIn - System.currentTimeMillis()) / 1000;
        // mExpiresIn is read as an absolute time in milliseconds: with mExpiresIn 7,200,000 ms
        // after now, expireIn is 7200 and the cached token is used; a past time gives zero or less
        // and skips this branch.
        if (expireIn > 0 && !TextUtils.isEmpty(info.mRefeshAccessToken)) {
            // The listener is called on the UI thread, matching the HTTP paths, even though the
            // result is already known here.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("ret", 0);
                        obj.put(KEY_WX_LOGIN_FLAG, 1);
                        obj.put("access_token", info.mAccessToken);
                        obj.put("openid", info.mOpenID);
                        obj.put("expires_in", expireIn);
                        obj.put(REFRESH_TOKEN, info.mRefeshAccessToken);
                        uiListener.onComplete(obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // True tells login not to start a WeChat auth request.
            return true;
        }
        // Reached when the token has expired or no refresh token is stored; without a refresh
        // token there is nothing to renew, so login falls through to WeChat auth.
        if (TextUtils.isEmpty(info.mRefeshAccessToken)) {
            return false;
        }
        // 如果有refersh token, 使用refresh token来重新登录
        Map<String, String> params = new HashMap<>();
        params.put("appid", APP_ID);
        params.put("refresh_token", info.mRefeshAccessToken);
        params.put("grant_type", "refresh_token");
        try {
            // buildURI appends each param as a percent-encoded query parameter.
            Uri uri = buildURI("https://api.weixin.qq.com/sns/oauth2/refresh_token?", params);
            updateAccessToken(activity, uri.toString());
            // True once the request is queued; success or failure reaches the listener later from
            // updateAccessToken.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fetches the refresh URL asynchronously and passes the WeChat JSON reply to the listener as
     * it is, plus ret and the wxlogin flag.
     */
    private static void updateAccessToken(final Activity activity, final String url) {
        Request request = new Request.Builder().url(url).build();
        OkHttpClient httpClient = new OkHttpClient();
        httpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp runs callbacks on its own thread, so listener calls are posted to the UI
                // thread.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (uiListener != null) {
                            LoginResult result = new LoginResult(1, "wechat", "error");
                            uiListener.onError(result);
                        }
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                JSONObject object = null;
                try {
                    object = new JSONObject(result);
                    // ret mirrors errcode and is 0 when the reply has none, e.g. a reply with
                    // errcode 40030 gives ret 40030 while a plain token reply gives ret 0.
                    int ret = object.optInt("errcode", 0);
                    object.put("ret", ret);
                    object.put(KEY_WX_LOGIN_FLAG, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A body that is not JSON leaves object null, which the UI runnable reports as
                // onError with code 1.
                final JSONObject jsonObject = object;
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (uiListener != null) {
                            if (jsonObject != null) {
                                uiListener.onComplete(jsonObject);
                            } else {
                                LoginResult result = new LoginResult(1, "wechat", "error");
                                uiListener.onError(result);
                            }
                        }

                    }
                });

            }
        });

    }


    /**
     * Exchanges the WeChat auth code through the backend URL built in onResp. The reply must carry
     * an rsp field whose value is itself a JSON string; its token fields are flattened into a new
     * object together with ret and the wxlogin flag.
     */
    private void getAccessToken(final Activity activity, String url) {
        Request request = new Request.Builder().url(url).build();
        OkHttpClient httpClient = new OkHttpClient();
        httpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (uiListener != null) {
                            LoginResult result = new LoginResult(1, "wechat", "error");
                            uiListener.onError(result);
                        }
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                // A parse failure leaves completed null, so the listener gets onError instead of
                // a partial object.
                final JSONObject jsonObject = new JSONObject();
                JSONObject completed = null;
                try {
                    JSONObject obj = new JSONObject(result);
                    String rpsStr = obj.optString("rsp");
                    // optString gives an empty string when rsp is missing, so new JSONObject
                    // throws and the listener gets onError.
                    JSONObject rspJson = new JSONObject(rpsStr);
                    jsonObject.put("access_token", rspJson.optString("access_token"));
                    // expires_in is copied as a string here, while the cached path in
                    // loginWithAccountInfo stores a number.
                    jsonObject.put("expires_in", rspJson.optString("expires_in"));
                    jsonObject.put(REFRESH_TOKEN, rspJson.optString(REFRESH_TOKEN));
                    jsonObject.put("openid", rspJson.optString("openid"));
                    jsonObject.put(UNION_ID, rspJson.optString(UNION_ID));

                    // errcode is read from the outer reply, not from rsp; a missing errcode gives
                    // ret 0.
                    int ret = obj.optInt("errcode", 0);
                    jsonObject.put("ret", ret);
                    jsonObject.put(KEY_WX_LOGIN_FLAG, 1);
                    completed = jsonObject;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final JSONObject reply = completed;
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (uiListener != null) {
                            if (reply != null) {
                                uiListener.onComplete(reply);
                            } else {
                                LoginResult result = new LoginResult(1, "wechat", "error");
                                uiListener.onError(result);
                            }
                        }

                    }
                });

            }
        });

    }


    /**
     * Keeps any query already in url and adds each entry percent-encoded; the HashMap decides the
     * order of the parameters.
     */
    private static Uri buildURI(String url, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    /**
     * Share responses only show a toast and close; every other response is routed by error code
     * first and, on success, by response type.
     */
    @Override
    public void onResp(BaseResp baseResp) {
        // 分享和登录的回调
        if (baseResp instanceof SendMessageToWX.Resp) {
            QLog.d(TAG, Log.VERBOSE, "onComplete resp.errCode = " + baseResp.errCode);

            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                ToastUtils.getInstance().show("分享成功");
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                ToastUtils.getInstance().show("分享取消");
            } else {
                ToastUtils.getInstance().show("分享失败");
            }
            // Finishing after a handled response closes the activity WeChat started for the
            // callback.
            this.finish();
            return;
        }
        Log.d(TAG, "" + baseResp.errCode);
        Log.d(TAG, baseResp.getType() + " --- ");
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED: // 发送被拒绝
                if (uiListener != null) {
                    uiListener.onError(new LoginResult(baseResp.errCode, "wechat", "发送被拒绝"));
                }
                this.finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL: // 发送取消
                // Recorded in the static flag as well as sent to the listener.
                mIsWXCanceled = true;
                if (uiListener != null) {
                    uiListener.onCancel();
                }
                this.finish();
                break;
            case BaseResp.ErrCode.ERR_OK: // 发送成功
                switch (baseResp.getType()) {
                    case ConstantsAPI.COMMAND_SENDAUTH:
                        // The cast relies on getType being COMMAND_SENDAUTH.
                        SendAuth.Resp newResp = (SendAuth.Resp) baseResp;
                        Toast.makeText(this, "发送成功", Toast.LENGTH_LONG).show();
                        // 微信code, 后台需要通过code去获取accessToken
                        Map<String, String> params = new HashMap<>();
                        // The code from WeChat goes to the backend, whose token reply is handled
                        // in getAccessToken.
                        params.put("code", newResp.code);
                        try {
                            Uri uri = buildURI("https://backend.example/cgi-bin/app/get_wechattoken", params);
                            getAccessToken(this, uri.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // finish does not cancel the queued request; its callback still posts to
                        // the UI thread through this activity.
                        this.finish();
                        break;
                    case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM: {
                        WXLaunchMiniProgram.Resp r = (WXLaunchMiniProgram.Resp) baseResp;
                        String extra = r.extMsg;
                        if (extra != null) {
                            // extMsg is decrypted by OpenIDHelper; an empty result skips the
                            // broadcast.
                            String data = OpenIDHelper.decryptQQMEncryptString(extra);
                            if (!TextUtils.isEmpty(data)) {
                                JSONObject jo = null;
                                try {
                                    jo = new JSONObject(data);
                                    // getString and getLong throw JSONException for a missing key,
                                    // which is caught, so a reply lacking sign, nonce or any of
                                    // the three later fields broadcasts nothing.
                                    String sign = jo.getString("sign");
                                    String nonce = jo.getString("nonce");
                                    // The open id and token are broadcast only when OpenIDHelper
                                    // accepts the sign and nonce pair.
                                    if (OpenIDHelper.checkQMSign(sign, nonce)) {
                                        String openId = jo.getString("openId");
                                        String openToken = jo.getString("openToken");
                                        long expireTime = jo.getLong("expireTime");
                                        Intent intent = new Intent();
                                        intent.setAction(DiscoveryContract.ACTION_AUTH);
                                        intent.putExtra(DiscoveryContract.EXTRA_OPEN_ID, openId);
                                        intent.putExtra(DiscoveryContract.EXTRA_OPEN_TOKEN, openToken);
                                        // expireTime is multiplied by 1000 before sending, so 7200
                                        // becomes 7,200,000.
                                        intent.putExtra(DiscoveryContract.EXTRA_EXPIRE_TIME, expireTime * 1000);
                                        // Sent through LocalBroadcastManager on the application
                                        // context, so it stays inside this app and does not depend
                                        // on this activity.
                                        LocalBroadcastManager.getInstance(CommonApplication.getAppContext()).sendBroadcast(intent);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    this.finish();
                    break;
                }
                break;
            // Any other error code is reported with the WeChat code kept in the LoginResult.
            default:
                if (uiListener != null) {
                    uiListener.onError(new LoginResult(baseResp.errCode, "wechat", "发送返回"));
                }
                this.finish();
                break;
        }
    }

}
