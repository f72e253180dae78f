/*
 * Acts as the app-wide singleton for account and session handling. register() hooks three SDK
 * listeners (relogin, A2 renewal, admin unbind) once, and logout() tears down static app state and
 * unhooks them again, so the two calls work as a pair. The session checks read the stored
 * LoginUtil.AccountInfo, and the profile fetchers write headImgUrl and nickName into
 * CommonApplication statics, which the web-page helper later encodes into a URL. The music, pay
 * and VIP helpers turn SDK callbacks into results and mostly post them to the main handler.
 * setContext must run before any method that passes appContext to LoginUtil.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.device.JNICallCenter.TencentIMEngine;
import com.tencent.device.QLog;
import com.tencent.device.appsdk.TDAIAudio;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.device.datadef.DeviceInfo;
import com.tencent.device.info.TXAIAudioPlayInfo;
import com.tencent.device.info.TXAINewAudioPlayState;
import com.tencent.device.info.TXMusicConfInfo;
import com.tencent.iot.activities.LinkAccountWebActivity;
import com.tencent.iot.base.BaseActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.earphone.utils.HandlerUtils;
import com.tencent.iot.login.LoginAcitivity;
import com.tencent.iot.utils.LoginUtil;
import com.tencent.xiaowei.R;
import com.tencent.xiaowei.virtualspeaker.VirSpeakerIPCUtil;
import com.tencent.xiaowei.wxapi.WXEntryActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only instance is built through getInstance(). Its state is a context, a registration flag
 * and a few listener and cookie fields; the rest lives in CommonApplication statics.
 */
public class CommonPresenter {

    /**
     * Every QLog and Log call in this class uses this one tag.
     */
    private static String logTag = "ns";
    /**
     * Declared volatile so that the double-checked locking in getInstance() publishes a fully
     * built object to other threads.
     */
    private static volatile CommonPresenter instance;
    /**
     * Maps music-play error codes to display text: 1000 to 1013 take their text from string
     * resources, and -1 takes a fixed string. The map is public, static and mutable, and is filled
     * only by the static block.
     */
    public static HashMap<Integer, String> errorMessages = new HashMap<>();
    /**
     * Stays null until setContext() runs. isNotQQAccount, isLastLogined, fetchUserInfo and logout
     * all pass it to LoginUtil.
     */
    private Context appContext;
    /**
     * Makes register() act only once. logout() sets it back to false, so the next register() adds
     * the listeners again.
     */
    private boolean listenersRegistered = false;
    /**
     * Runs when the SDK reports that an admin unbound a device. It counts unread items for that
     * din and may switch off the voice preference.
     */
    private final TDAppsdk.IAdminUnBindListener adminUnBindListener =
            new TDAppsdk.IAdminUnBindListener() {
                @Override
                public void onAdminUnBind(long din, int type, String msg) {
                    Log.e(logTag, "onAdminUnBind, din: " + din
                            + ", type: " + type + ", msg: " + msg);
                    // countUnread is called with the unbound din, and the callback's count is only
                    // written to the log.
                    AIItemsRepository.getInstance().countUnread(
                            din,
                            new AIItemsDataSource.UnreadCountCallback() {
                                @Override
                                public void onUnreadCount(int count) {
                                    Log.e(logTag, "del item by din removeCount: " + count);
                                }
                            }
                    );
                    // Only when the unbound din is the one held in virSpeakerDin is the voice
                    // preference turned off and the field reset to 0. The unread count above is
                    // only logged.
                    if (din == CommonApplication.virSpeakerDin) {
                        PreferenceHelper.getInstance().putBoolean2("key_is_open_voice", false);
                        CommonApplication.virSpeakerDin = 0;
                    }
                }
            };
    static {
        errorMessages.put(1000,
                CommonApplication.getAppContext().getString(R.string.music_play_error_tongyi_1000));
        errorMessages.put(1001,
                CommonApplication.getAppContext().getString(R.string.music_play_error_tongyi_1001));
        errorMessages.put(1002,
                CommonApplication.getAppContext().getString(R.string.music_play_error_no_net));
        errorMessages.put(1003,
                CommonApplication.getAppContext().getString(R.string.music_play_error_tongyi_1003));
        errorMessages.put(1004,
                CommonApplication.getAppContext().getString(R.string.music_play_error_tongyi_1004));
        errorMessages.put(1005,
                CommonApplication.getAppContext().getString(R.string.music_play_error_tongyi_1005));
        errorMessages.put(1006,
                CommonApplication.getAppContext().getString(R.string.music_play_error_tongyi_1006));
        errorMessages.put(1007,
                CommonApplication.getAppContext().getString(R.string.music_play_error_tongyi_1007));
        errorMessages.put(1008,
                CommonApplication.getAppContext().getString(R.string.music_play_error_tongyi_1008));
        errorMessages.put(1009,
                CommonApplication.getAppContext().getString(R.string.music_play_error_no_login));
        errorMessages.put(1010,
                CommonApplication.getAppContext().getString(R.string.music_play_error_no_vip));
        errorMessages.put(1011,
                CommonApplication.getAppContext().getString(R.string.music_play_error_no_find));
        errorMessages.put(1012,
                CommonApplication.getAppContext().getString(R.string.music_play_error_no_brand));
        errorMessages.put(1013,
                CommonApplication.getAppContext().getString(R.string.music_play_error_no_result));
        // The -1 code gets a literal string rather than a resource, so it does not follow the
        // app's language resources.
        errorMessages.put(-1, "请求超时，请稍后重试");
    }

    /**
     * Kept private so that getInstance() is the only way to build the object.
     */
    private CommonPresenter() {
        QLog.d(logTag, "CommonPresenter init");
    }

    /**
     * The SDK calls this when it needs a fresh login. The work goes to reLoginOpenSdk(), which may
     * show a dialog on the current activity.
     */
    private TDAppsdk.IReLoginOpenSdkListener reLoginListener = new TDAppsdk.IReLoginOpenSdkListener() {
        @Override
        public void onReLoginOpenSdk() {
            QLog.e(logTag, "onReLoginOpenSdk!!!");
            reLoginOpenSdk();
        }
    };

    /**
     * Called when the SDK needs a valid token to renew A2. A token is fetched first, then
     * updateAppInfoThenRenewA2 runs, and the account is saved only if the renewal result code is
     * 0.
     */
    private TDAppsdk.IGetValidTokenForRenewA2Listener renewA2Listener =
            new TDAppsdk.IGetValidTokenForRenewA2Listener() {
                @Override
                public void onGetValidToken() {
                    QLog.e(logTag, "onGetValidToken for Renew A2!");
                    TokenManager.getInstance().fetchToken(new TokenManagerImpl.TokenCallback() {
                        @Override
                        public void onTokenResult(int i, String s, String s1, String s2, int i1, long expiredInSecond, String loginTM) {
                            // If the token fetch fails (i not 0), nothing else happens, and
                            // RenewA2Presenter is not notified.
                            if (i == 0) {
                                TDAppsdk.updateAppInfoThenRenewA2(s1, s, s2, new TDAppsdk.IRenewA2Callback() {
                                    @Override
                                    public void onComplete(int reCode) {
                                        // The SDK gives seconds; 1000L turns them into ms in long
                                        // arithmetic before they are logged and saved.
                                        long a2ObtainTime = TDAppsdk.getA2ObtainTime() * 1000L;
                                        // The self uin is read when the renewal completes and is
                                        // stored in the new AccountInfo together with
                                        // a2ObtainTime.
                                        long tinyId = TencentIMEngine.getSelfUin();
                                        QLog.e(logTag, "onComplete errCode: " + reCode+" ; a2ObtainTime: "+a2ObtainTime);
                                        if (0 == reCode) {
                                            LoginUtil.AccountInfo accountInfo = new LoginUtil.AccountInfo(s, s1, expiredInSecond, s2, i1, a2ObtainTime, loginTM,
                                                    tinyId);
                                            // Overwrites the stored account, so later
                                            // isSessionAlive and isA2LongValid calls see the
                                            // renewed expiry values.
                                            LoginUtil.saveAccountInfo(CommonApplication.application, accountInfo);
                                        }
                                        // Listeners are told the renewal is done whether reCode is
                                        // 0 or not, so they must check the login state themselves.
                                        RenewA2Presenter.getInstance().notifyRenewA2();
                                    }
                                });
                            }
                        }
                    });
                }
            };

    /**
     * The first call after construction or after logout() registers the three SDK listeners and
     * the device-status receiver and resets JumpAndGuideModel. Further calls do nothing until
     * logout() clears the flag.
     */
    public void register() {
        if (!listenersRegistered) {
            listenersRegistered = true;
            TDAppsdk.registerReLoginOpenSdkChange(reLoginListener);//重新登录的回调处理
            TDAppsdk.registerGetValidTokenForRenewA2(renewA2Listener);//刷新a2的token的回调处理
            TDAppsdk.registerAdminUnBindChange(adminUnBindListener);//admin解绑定设备的回调处理。
            DeviceStatusManager.getInstance().registerReceiver2();
            JumpAndGuideModel.getInstance().reset();
        }
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building one.
     */
    public static CommonPresenter getInstance() {
        if (instance == null) {
            synchronized (CommonPresenter.class) {
                if (instance == null) {
                    instance = new CommonPresenter();
                }
            }
        }
        return instance;
    }

    /**
     * Stores the application context rather than the passed one, so the singleton never holds on
     * to an Activity that was handed in.
     */
    public void setContext(Context context) {
        appContext = context.getApplicationContext();
    }
    //阈值为负数，过期后一段时间内仍返回true
    public boolean isSessionAlive() {
        LoginUtil.AccountInfo accountInfo = LoginUtil.getAccountInfo(CommonApplication.application);
        if (accountInfo != null && accountInfo.isValid()) {
            long remainingTime = accountInfo.mExpiresIn - System.currentTimeMillis();
            return remainingTime > -1702967296;
        }
        return false;
    }
    //剩余有效期是否超过30分钟
    public boolean isSessionFresh() {
        LoginUtil.AccountInfo accountInfo = LoginUtil.getAccountInfo(CommonApplication.application);
        if (accountInfo != null && accountInfo.isValid()) {
            long remainingTime = accountInfo.mExpiresIn - System.currentTimeMillis();
            return remainingTime > 30 * 60 * 1000;
        }
        return false;
    }

    /**
     * Compares a2ExpiredTime with the current time in milliseconds, against 5 days, which is
     * 432,000,000 ms. That product is computed in int and fits. For example, 4 days left is
     * 345,600,000 and returns false, so callers treat the A2 as about to expire.
     */
    public boolean isA2LongValid() {
        LoginUtil.AccountInfo accountInfo = LoginUtil.getAccountInfo(CommonApplication.application);
        if (accountInfo != null && accountInfo.isValid()) {

            long untilExpireTime = accountInfo.a2ExpiredTime;
            long currentTime = System.currentTimeMillis();
            QLog.e(logTag,"untilExpireTime: "+untilExpireTime+" ; currentTime: "+currentTime);
            long remainingTime = untilExpireTime - currentTime;
            return remainingTime > 5 * 24 * 60 * 60 * 1000;//用a2的超时时间来判断是否短期内有过期的风险
        }else {
            QLog.e(logTag, "accountInfo is null or accountInfo not valid");
            return false;
        }

    }

    /**
     * Returns true when no account is stored or when mAccountType is anything other than 1. Since
     * it reads through appContext, setContext must come first.
     */
    public boolean isNotQQAccount() {
        LoginUtil.AccountInfo accountInfo = LoginUtil.getAccountInfo(appContext);
        return (accountInfo == null) || (accountInfo.mAccountType != 1);
    }

    /**
     * Checks only that an account exists and that isValid() holds; it does not check expiry,
     * unlike isSessionAlive.
     */
    public boolean isLastLogined() {
        LoginUtil.AccountInfo accountInfo = LoginUtil.getAccountInfo(appContext);
        boolean logined = accountInfo != null && accountInfo.isValid();
        QLog.e(logTag, 2, "isLastLogined: " + logined);
        return logined;
    }

    /**
     * Each getter and setter below works on one PreferenceHelper key. Getters use the plain get
     * methods and setters use the ...2 put variants.
     */
    public String getCurImei() {
        return PreferenceHelper.getInstance().getString("key_cur_imei");
    }

    public void setCurImei(String imei) {
        PreferenceHelper.getInstance().putString2("key_cur_imei", imei);
    }

    public String getPrivacyData() {
        return PreferenceHelper.getInstance().getString("key_privacy_data");
    }

    public void setPrivacyData(String privacyData) {
        PreferenceHelper.getInstance().putString2("key_privacy_data", privacyData);
    }

    public int getVersionCode() {
        return PreferenceHelper.getInstance().getInt("key_version_code");
    }

    public void setVersionCode(int versionCode) {
        PreferenceHelper.getInstance().putInt2("key_version_code", versionCode);
    }

    public boolean isAgreementDone() {
        return PreferenceHelper.getInstance().getBoolean("key_agreement_done");
    }

    public void setAgreementDone(boolean done) {
        PreferenceHelper.getInstance().putBoolean2("key_agreement_done", done);
    }

    /**
     * Sets the fields to empty strings rather than null. appendUserParams later passes nickName to
     * URLEncoder.encode, which cannot take null.
     */
    public void clearAccountProfile() {
        CommonApplication.headImgUrl = "";
        CommonApplication.nickName = "";
    }

    /**
     * Does nothing when no account is stored. Accounts with mAccountType 1 take the HTTP userinfo
     * path, and all others take the QQUserInfoFetcher path. Both paths write CommonApplication
     * statics and then notify DinChangeNotifier.
     */
    public void fetchUserInfo() {
        LoginUtil.AccountInfo accountInfo = LoginUtil.getAccountInfo(appContext);
        if (accountInfo != null) {
            if (accountInfo.mAccountType == 1) {//微信登陆的场景拿用户信息
                fetchWeixinUserInfo(accountInfo.mAccessToken, accountInfo.mOpenID);
            } else {//QQ登录的场景
                fetchQqUserInfo();
            }
        }
    }

    /**
     * The request is started from the main handler. The token and openId are joined into the query
     * string without URL encoding.
     */
    private void fetchWeixinUserInfo(final String accessToken, final String openId) {
        HandlerUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                String url = "https://api.weixin.qq.com/sns/userinfo?access_token="
                        + accessToken + "&openid=" + openId + "&lang=zh_CN";
                QLog.i(logTag, 2, "getUserInfo for weixin");
                AsyncRequestUtil.getAsync(url, null, new AsyncRequestUtil.ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        // An empty or null response leaves headImgUrl and nickName unchanged, and
                        // no listener is notified.
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject respObj = new JSONObject(result);
                                String headImgUrl = respObj.optString("headimgurl");
                                int errcode = respObj.optInt("errcode", 0);
                                if (!TextUtils.isEmpty(headImgUrl)) {
                                    // The last path segment is swapped for 0, so ".../abc/132"
                                    // becomes ".../abc/0". If the result does not start with http,
                                    // the old headImgUrl stays as it was.
                                    int last = headImgUrl.lastIndexOf("/");
                                    if (last != -1) {//将地址最后一段替换为0
                                        headImgUrl = headImgUrl.substring(0, last) + "/0";
                                        if ((headImgUrl.startsWith("http") || headImgUrl.startsWith("https"))) {
                                            //通过这个地址就可以拿到一个获取微信用户头像的地址
                                            CommonApplication.headImgUrl = headImgUrl;
                                        }
                                    } else {
                                        CommonApplication.headImgUrl = "";
                                    }
                                } else {
                                    CommonApplication.headImgUrl = "";
                                }
                               //调用这个接口就可以拿到用户昵称
                                CommonApplication.nickName = respObj.optString("nickname");
                                // The avatar URL is passed through maskMiddleThird so that only
                                // its outer thirds show in the log.
                                QLog.i(logTag, 2, "getUserInfo errCode: " + errcode
                                        + ", mAccountIconUrl: "
                                        + maskMiddleThird(CommonApplication.headImgUrl)
                                        + " ,mAccountNickName: " + CommonApplication.nickName);
                                // Listeners are notified only after both fields are updated, so
                                // they read a consistent pair.
                                DinChangeNotifier.getInstance().notifyListener();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * The profile fields are updated and listeners notified only when errcode is 0; any other
     * result keeps the old values.
     */
    private void fetchQqUserInfo() {//QQ 的场景
        QLog.i(logTag, 2, "getUserInfo for qq");
        QQUserInfoFetcher.getInstance().fetchUserInfo(new QqInfoCallback() {
            @Override
            public void onUserInfo(int errcode, String iconUrl, String nickname) {
                if (errcode == 0) {
                    CommonApplication.headImgUrl = iconUrl;
                    CommonApplication.nickName = nickname;
                    DinChangeNotifier.getInstance().notifyListener();
                }
            }
        });
    }

    /**
     * Clears the flag first so that a later register() works again. It then clears the stored
     * account, resets CommonApplication statics, logs out of the SDK, clears the per-device maps
     * and resets many singletons. After that it notifies listeners, broadcasts, and finally
     * unregisters the SDK listeners. appContext is kept.
     */
    public void logout() {
        QLog.e(logTag, "CommonPresenter logout");
        listenersRegistered = false;
        LoginUtil.clearAccountInfo(appContext);//清除当前登录的账号信息
        CommonApplication.initDone = false;
        CommonApplication.appVisible = false;
        clearAccountProfile();
        CommonApplication.sdkState = 0;
        TencentIMEngine.clearAppCountInfo();
        // The SDK logs out before the local singletons are reset, so nothing is rebuilt against a
        // live SDK session in between.
        TDAppsdk.logout();
        CommonApplication.flagJ = false;
        CommonApplication.networkState = 0;
        LoginPresenterImpl.clearInstance();
        // Clears the four per-device maps and resets curPlayDin to 0, so fetchHistoryPlayList and
        // isDeviceReady start again with no device selected.
        CommonApplication.audioPlayInfoMap.clear();
        CommonApplication.audioPlayInfoListMap.clear();
        CommonApplication.audioPlayStateMap.clear();
        CommonApplication.pendingDeviceMap.clear();
        CommonApplication.deviceNameMap.clear();
        CommonApplication.curPlayDin = 0;
        AIItemsLocalDataResource.resetInstance();
        FeedPidStore.resetInstance();
        AuthReqDataSourceHolder.clearInstance();
        SysNoticeLocalDataSource.clearInstance();
        FriendProxyLocalDataSource.resetInstance();
        RedPointLocalDataSource.resetInstance();
        AIItemsRepository.resetInstance();
        DeviceStatusDispatcher.resetInstance();
        SoundChangePresenter.resetInstance();
        SmartHomeModel.reset();
        JumpAndGuideModel.clearInstance();
        DeviceStatusManager.resetInstance();
        TokenManager.clearInstance();
        TokenManagerImpl.clearInstance();
        DeviceEventManager.resetInstance();
        VirSpeakerIPCUtil.clearInstance();
        // Listeners run only after every reset above, so they see the logged-out state.
        ListenerNotifier.getInstance().notifyListener();
        sendAccountOutBroadcast();
        // Unregistering last means a relogin or unbind callback that arrives during teardown still
        // reaches the listener objects.
        TDAppsdk.unRegisterReLoginOpenSdkChange(reLoginListener);
        TDAppsdk.unRegisterGetValidTokenForRenewA2(renewA2Listener);
        TDAppsdk.unRegisterAdminUnBindChange(adminUnBindListener);
    }

    /**
     * buildCookie uses these as the fixed domain and path attributes of every cookie.
     */
    private String domain = "qq.com";
    private String path = "/";

    /**
     * Produces "key=value; domain=<domain>; path=<path>". For example, key login_type with value 2
     * gives "login_type=2; domain=" followed by the domain field and "; path=/". It returns null
     * when the key or value is empty, and callers add that null to the list unchanged.
     */
    private String buildCookie(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            return String.format("%1$s=%2$s; domain=%3$s; path=%4$s",
                    key, value, domain, path);
        }
        return null;
    }

    /**
     * Only changes the URL when it is non-empty and isNotQQAccount() is false, meaning
     * mAccountType is 1. String.replace swaps every "index.html" for "xiaowei.html". The
     * parameters start with "&", so they assume a query string is already there:
     * "a/index.html?x=1" becomes "a/xiaowei.html?x=1&nickname=...". Only the nickname is
     * URL-encoded.
     */
    private String appendUserParams(String urlOri, String wxOpenId, String wxAppId, String wxAccessToken) {
        if (!TextUtils.isEmpty(urlOri) && !getInstance().isNotQQAccount()) {//微信登陆需要拼装的用户信息
            try {
                String url;
                String userParam = "&nickname=" + URLEncoder.encode(CommonApplication.nickName, "UTF-8")
                        + "&face=" + CommonApplication.headImgUrl
                        + "&openid=" + wxOpenId
                        + "&wxAppid2=" + wxAppId
                        + "&openkey=" + wxAccessToken;
                url = urlOri.replace("index.html", "xiaowei.html");
                url = url + userParam;
                return url;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Returned unchanged on the other account types and when the encoding exception is caught.
        return urlOri;
    }

    /**
     * Returns without doing anything when activity is null or urlOri is empty. Otherwise it
     * fetches a token, then a music key, builds cookies based on the account type, and starts
     * LinkAccountWebActivity with the URL, a title-bar JSON and the cookie list.
     */
    public void openLinkAccountWeb(final Activity activity, String urlOri, final String title,
                                   final String closeText, final boolean needFinish) {
        if (activity != null && !TextUtils.isEmpty(urlOri)) {

            // isNotQQAccount() picks which app id is sent to getQQMusicKey, and appendUserParams
            // later receives the same id.
            String appid = CommonPresenter.getInstance().isNotQQAccount() ? "YOUR_QQ_APP_ID" : WXEntryActivity.APP_ID;
            // Single-element arrays let the nested anonymous callbacks write values that must be
            // captured as final.
            final String[] wxOpenId = {""};
            final String[] wxAccessToken = {""};
            final String[] url = {urlOri};
            final String appId = appid;
            // Each call builds its own cookies: four entries after a successful key fetch.
            final ArrayList<String> cookieList = new ArrayList<>();
            TokenManager.getInstance().fetchToken(new TokenManagerImpl.TokenCallback() {
                @Override
                public void onTokenResult(int i, String wxOpenId_, String wxAccessToken_, String s2, int i1, long expiredInSecond, String s4) {
                    if (0 == i) {
                        wxOpenId[0] = wxOpenId_;
                        wxAccessToken[0] = wxAccessToken_;
                    } else {
                        LoginUtil.AccountInfo info = LoginUtil.getAccountInfo(CommonApplication.getAppContext());
                        if (info != null) {
                            wxOpenId[0] = info.mOpenID;
                            wxAccessToken[0] = info.mAccessToken;
                        }
                    }
                    TDAppsdk.getQQMusicKey(appId, wxOpenId[0], wxAccessToken[0], new TDAppsdk.IGetQQMusicKeyCallback() {
                        @Override
                        public void onGetQQMusicKey(int errCode, String errMsg, long qmUin, String qmKey) {
                            JSONObject openViewJsonObj = new JSONObject();
                            try {
                                openViewJsonObj.put("errCode", errCode);
                                openViewJsonObj.put("errorMsg", errMsg);
                                // A non-zero errCode skips every cookie and keeps the original
                                // URL, but the web page is still opened below.
                                if (errCode == 0) {
                                    if (!CommonPresenter.getInstance().isNotQQAccount()) {//微信的场景的cookie
                                        // On this branch the uin is used as it is. The other
                                        // branch prefixes it with "o", so uin 12345 gives
                                        // "uin=o12345".
                                        String uinCookie = buildCookie("wxuin", String.valueOf(qmUin));
                                        String musicKeyCookie = buildCookie("qm_keyst", qmKey);
                                        String loginTypeCookie = buildCookie("login_type", "2");//微信登录传2

                                        String xiaoweiCookie = buildCookie("is_xiaowei", "1");
                                        cookieList.add(uinCookie);
                                        cookieList.add(musicKeyCookie);
                                        cookieList.add(loginTypeCookie);
                                        cookieList.add(xiaoweiCookie);
                                        // url[0] is rewritten only on this branch, so accounts of
                                        // the other type open urlOri unchanged.
                                        url[0] = appendUserParams(urlOri, wxOpenId[0], appId, wxAccessToken[0]);
                                    } else {//QQ 登录的场景
                                        String uinCookie = buildCookie("uin", "o" + String.valueOf(qmUin));//有前缀o
                                        String skeyCookie = buildCookie("skey", qmKey);
                                        String loginTypeCookie = buildCookie("login_type", "1");//qq的话传1


                                        String xiaoweiCookie = buildCookie("is_xiaowei", "1");
                                        cookieList.add(uinCookie);
                                        cookieList.add(skeyCookie);
                                        cookieList.add(loginTypeCookie);
                                        cookieList.add(xiaoweiCookie);
                                    }
                                }
                                Intent intent = new Intent(activity, LinkAccountWebActivity.class);
                                intent.putExtra("linkurl", url[0]);
                                JSONObject titleBarJson = new JSONObject();
                                try {
                                    titleBarJson.put("backIconShow", 1);
                                    titleBarJson.put("show", 1);
                                    titleBarJson.put("title", title);
                                    // An empty closeText shows the close icon; otherwise closeText
                                    // becomes the close label.
                                    if (TextUtils.isEmpty(closeText)) {
                                        titleBarJson.put("closeIconShow", 1);
                                    } else {
                                        titleBarJson.put("closeText", closeText);
                                    }
                                    titleBarJson.put("backIconCB", "$$nativeDefault$$");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                intent.putExtra("titleBar", titleBarJson.toString());
                                // ArrayList is Serializable, so the list goes through the
                                // Serializable putExtra overload.
                                intent.putExtra("openViewCookieList", cookieList);
                                activity.startActivity(intent);
                                // When needFinish is true, the caller finishes only after the new
                                // activity has started.
                                if (needFinish) {
                                    activity.finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Uses an empty closeText, which shows the close icon, and keeps the calling activity open.
     */
    public void openLinkAccountWeb(final Activity activity, String urlOri, final String title) {
        openLinkAccountWeb(activity, urlOri, title, "", false);
    }

    /**
     * Same as the three-argument form with an empty title.
     */
    public void openLinkAccountWeb(final Activity activity, String urlOri) {
        openLinkAccountWeb(activity, urlOri, "");
    }

    /**
     * Does nothing when no activity is current, and returns early when the current one is the
     * login screen, so repeated SDK calls do not stack dialogs there. Confirming the dialog kills
     * the virtual speaker process, logs out and opens the login activity.
     */
    public void reLoginOpenSdk() {
        QLog.e(logTag, "reLoginOpenSdk");
        if (BaseActivity.current != null) {
            if (BaseActivity.current instanceof LoginAcitivity) {
                QLog.w(logTag, "already in login Activity!");
                return;
            }
            BaseActivity.current.showOkDialog("登录态已过期，请重新登录", null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    VirSpeakerIPCUtil.getInstance().killVirSpeakerProc();
                    CommonPresenter.getInstance().logout();
                    // BaseActivity.current is read again when the button is clicked, so the login
                    // activity starts from whichever activity is current at that moment.
                    Intent intent = new Intent(BaseActivity.current, LoginAcitivity.class);
                    BaseActivity.current.startActivity(intent);
                }
            });
        }
    }

    /**
     * An inner class, not a static one, so an instance needs a CommonPresenter. All three flags
     * default to false.
     */
    public class FeedUrlParams {
        public boolean forceReloadWhenRefresh;
        public boolean needRefreshHeader;
        public boolean needObserveFeedPush;
    }

    /* url = *?forceReloadWhenRefresh=true&needRefreshHeader=true&needObserveFeedPush=true*/
    public FeedUrlParams parseFeedUrlParams(String url) {
        // Only the exact pair key=true sets a flag. Pairs that do not split into exactly two
        // parts, unknown keys and other values are ignored. For example,
        // "feed?needRefreshHeader=true&forceReloadWhenRefresh=1" sets only needRefreshHeader.
        FeedUrlParams params = new FeedUrlParams();
        if (TextUtils.isEmpty(url)) {
            return params;
        }
        int index = url.indexOf("?");
        // A '?' at index 0 or a missing '?' gives all flags false, as does a URL that ends right
        // after the '?'.
        if (index > 0) {
            if (url.length() > index + 1) {
                String paramsStr = url.substring(index + 1);
                if (TextUtils.isEmpty(paramsStr)) {
                    return params;
                }
                String[] paramsTotal = paramsStr.split("&");
                if (paramsTotal == null || paramsTotal.length <= 0) {
                    return params;
                }
                for (int i = 0; i < paramsTotal.length; i++) {
                    String[] temp = paramsTotal[i].split("=");
                    // A repeated key cannot clear a flag, so once any copy is true the flag stays
                    // true.
                    if (temp.length == 2) {
                        if ("forceReloadWhenRefresh".equals(temp[0])) {
                            if ("true".equals(temp[1])) {
                                params.forceReloadWhenRefresh = true;
                            }
                        } else if ("needRefreshHeader".equals(temp[0])) {
                            if ("true".equals(temp[1])) {
                                params.needRefreshHeader = true;
                            }
                        } else if ("needObserveFeedPush".equals(temp[0])) {
                            if ("true".equals(temp[1])) {
                                params.needObserveFeedPush = true;
                            }

                        }
                    }

                }
            }
        }
        return params;
    }

    /**
     * Masks the middle third of the characters when there are more than three. For example,
     * "abcdefghi" has length 9, so from is 3 and indices 3 to 5 become '*', giving "abc***ghi".
     * Length 4 gives from 1 and masks only index 1, so "abcd" becomes "a*cd". Strings of three
     * characters or fewer come back unchanged, and null or empty gives "".
     */
    public String maskMiddleThird(String nick) {
        String result = "";
        if (!TextUtils.isEmpty(nick)) {
            char[] chars = nick.toCharArray();
            if (chars.length > 3) {
                int from = chars.length / 3;
                for (int i = from; i < from * 2; i++) {
                    chars[i] = '*';
                }
            }
            result = String.valueOf(chars);
        }
        return result;
    }

    /**
     * Receives the codes from getPayCode: 1, -1, 0, 2 or 3.
     */
    public interface PayCodeCallback {
        void onPayCode(int code);
    }

    /**
     * Package-private; only checkVipStatus calls it here, and it receives the boolean that
     * checkLoginStatus passes on.
     */
    interface VipCheckCallback {
        void onVipCheck(boolean isVip);
    }

    /**
     * The listener is called exactly once on every path: right away when no fetch is needed, and
     * on the main thread after the request otherwise. A curPlayDin of 0 goes to the else branch,
     * so no request is made without a device.
     */
    public void fetchHistoryPlayList(final PlayStateSyncListener listener) {
        //当前设备没有播放信息时，拉取历史播放列表
        if (CommonApplication.audioPlayInfoMap.get(CommonApplication.curPlayDin) == null && CommonApplication.curPlayDin != 0) {
            String skillName = CommonApplication.deviceNameMap.get(CommonApplication.curPlayDin);
            //当前技能是FM等大媒体时不做历史的拉取
            if ("8dab4796-fa37-4114-0024-7637fa2b0001".equals(skillName) || "8dab4796-fa37-4114-0026-7637fa2b0001".equals(skillName) || "8dab4796-fa37-4114-0019-7637fa2b0001".equals(skillName)) {
                QLog.e(logTag, "cur skill state is big media like fm!!!, so not fetch history play list!!!");
                if (listener != null) {
                    listener.onSyncPlayState();
                }
                return;
            }

            // The request state names the music skill id. That id also becomes playState 2 for the
            // first item once results arrive.
            final TXAINewAudioPlayState audioPlayState = new TXAINewAudioPlayState();
            audioPlayState.appID = "8dab4796-fa37-4114-0011-7637fa2b0001";
            audioPlayState.appName = "音乐";
            QLog.i(logTag, "music MusicPlayer fetchHistoryPlayList <<>>");
            final long reqDin = CommonApplication.curPlayDin;
            TDAIAudio.getPlayList(CommonApplication.curPlayDin, 2, "", audioPlayState, false, new TDAIAudio.IGetPlayListCallback() {
                @Override
                public void onResult(final int code, String errorMsg, final TXAIAudioPlayInfo[] infos, boolean isFinished) {
                    // Posting to the main handler means the CommonApplication maps and the
                    // listener are touched only on the main thread.
                    HandlerUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 0) {
                                int size = 0;
                                if (infos != null) {
                                    size = infos.length;
                                }
                                QLog.e(logTag, "MusicPlayer fetchHistoryPlayList size: " + size);
                                // An empty or null result leaves the maps untouched, but the
                                // listener is still called.
                                if (size > 0) {
                                    audioPlayState.playID = infos[0].playId;
                                    audioPlayState.playState = 2;
                                    // The maps are keyed by curPlayDin as read when the request was
                                    // sent, not when the result is handled on the main thread.
                                    // The first item becomes the current entry with playState 2,
                                    // and the whole array is copied into a new list.
                                    CommonApplication.audioPlayInfoMap.put(reqDin, infos[0]);
                                    CommonApplication.audioPlayStateMap.put(reqDin, audioPlayState);
                                    CommonApplication.audioPlayInfoListMap.put(reqDin, new ArrayList<>(Arrays.asList(infos)));
                                    // Set only when history was actually loaded.
                                    MusicPlayerModel.isActive = true;
                                }
                            }
                            if (listener != null) {
                                listener.onSyncPlayState();
                            }
                        }
                    });
                }
            });
        } else {
            if (listener != null) {
                listener.onSyncPlayState();
            }
            QLog.e(logTag, "music mAiAudioPlayInfoMap curDin is not null, so not fetch history play list!!!");
        }
    }

    //解析 pay_content 中的 ret、vip_pay_page、vip_flag
    public void getPayCode(final int pid, @NonNull final PayCodeCallback callback) {
        TDAppsdk.getPidMusicConf(new TDAppsdk.IGetPidMusicConfCallback() {
            @Override
            public void onGetPidMusicConf(int retCode, String errMsg, ArrayList<TXMusicConfInfo> list) {
                int payCodeInner = 1;
                if (retCode == 0) {
                    payCodeInner = -1;
                    if (list != null && list.size() > 0) {
                        for (TXMusicConfInfo info : list) {
                            // Only the first entry whose appId equals pid is read; the break below
                            // stops the loop after it.
                            if (info.appId != pid) {
                                continue;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(info.payContent);
                                if (jsonObject.optInt("ret") == 0) {
                                    JSONObject vipInfo = jsonObject.optJSONObject("vip_info");
                                    String vipPayPage = vipInfo.optString("vip_pay_page");
                                    int vipFlag = vipInfo.optInt("vip_flag");
                                    if (vipFlag == 1) {//如果是会员的话就可以用。
                                        payCodeInner = 0;
                                    } else if (!"null".equals(vipPayPage) && !"niocar".equals(vipPayPage)
                                            && !TextUtils.isEmpty(vipPayPage)
                                            && pid != 2100000244 && pid != 2100000283) {
                                        payCodeInner = 2;
                                    } else {
                                        QLog.w(logTag, "white list, vip_pay_page: " + vipPayPage + ", vip_flag: " + vipFlag + ", pid: " + pid);
                                        payCodeInner = 3;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                }
                QLog.w(logTag, "cur pid : " + pid + ", paycode: " + payCodeInner);
                final int payCode = payCodeInner;
                // The callback always runs on the main thread, even though the SDK callback may
                // not.
                HandlerUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPayCode(payCode);
                    }
                });
            }
        });
    }

    /**
     * Reports true as soon as any entry has ret 0, a pay page that is non-empty and is neither
     * "null" nor "niocar", a vip_flag other than 1, and an appId in ProductIdRegistry.productIds.
     * Otherwise it reports false once. The callback runs on the SDK callback thread and is not
     * posted.
     */
    private void checkVipStatus(@NonNull final VipCheckCallback callback) {
        TDAppsdk.getPidMusicConf(new TDAppsdk.IGetPidMusicConfCallback() {
            @Override
            public void onGetPidMusicConf(int retCode, String errMsg, ArrayList<TXMusicConfInfo> list) {
                if (retCode == 0 && list != null && list.size() > 0) {
                    for (TXMusicConfInfo info : list) {
                        try {
                            JSONObject jsonObject = new JSONObject(info.payContent);
                            if (jsonObject.optInt("ret") == 0) {
                                JSONObject vipInfo = jsonObject.optJSONObject("vip_info");
                                String vipPayPage = vipInfo.optString("vip_pay_page");
                                int vipFlag = vipInfo.optInt("vip_flag");
                                if (!"null".equals(vipPayPage) && !"niocar".equals(vipPayPage)
                                        && !TextUtils.isEmpty(vipPayPage) && vipFlag != 1
                                        && ProductIdRegistry.productIds.contains(info.appId)) {
                                    callback.onVipCheck(true);
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                callback.onVipCheck(false);
            }
        });
    }

    /**
     * True when no device is selected or the engine doesn't know it. For product 2100000206 it is
     * false only when that device is the virSpeakerDin din and the app is in the foreground. Any
     * other product needs userStatus 20.
     */
    public boolean isDeviceReady() {
        if (CommonApplication.curPlayDin != 0) {
            DeviceInfo deviceInfoObj = TencentIMEngine.getDeviceInfoByDin(CommonApplication.curPlayDin);
            if (deviceInfoObj == null) {
                return true;
            }
            if (deviceInfoObj.productId == CommonApplication.earphoneProductId) {
                // For example, when virSpeakerDin equals the device din and isForeground is true,
                // the result is false; if either condition fails, the result is true.
                return CommonApplication.virSpeakerDin != deviceInfoObj.din || !CommonApplication.isForeground;
            } else {
                return deviceInfoObj.userStatus == 20;
            }
        }
        return true;
    }


    /**
     * Allowed when curDin has no skill id in deviceNameMap or its skill id is one of the two
     * listed. Any other skill gives false and posts a toast to the main thread, so callers must
     * not show their own message as well.
     */
    public boolean checkMusicControlAllowed(long curDin) {
        boolean flag = true;
        String curSkillId = CommonApplication.deviceNameMap.get(curDin);
        QLog.e(logTag, "checkIfNoNeedInterceptMusCtrlCmdC2C = " + curSkillId);
        if ("8dab4796-fa37-4114-0011-7637fa2b0001".equals(curSkillId)
                || "8dab4796-fa37-4114-0024-7637fa2b0001".equals(curSkillId)
                || curSkillId == null) {
            flag = true;
        } else {
            flag = false;
            HandlerUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.getInstance().show("当前非音乐播放状态，请稍后再试");
                }
            });

        }
        return flag;
    }

    //检测虚拟设备的耳机是否未连接
    public boolean isEarphoneDisconnected(long curDin) {
        // Only the din held in virSpeakerDin can report a disconnected earphone, and only when
        // both isInnerUser and VirSpeakerIPCUtil.mEarConned are false.
        if (curDin == CommonApplication.virSpeakerDin) {
            if (!CommonApplication.isInnerUser && !VirSpeakerIPCUtil.mEarConned) {
                QLog.w(logTag, "outer user, is vir device, and ear phone not connect!!!");
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null or empty content unchanged. For the three listed pids, String.replace swaps
     * every occurrence of the first wake phrase for the second.
     */
    public String replaceWakeWord(String content, int pid) {
        if (!TextUtils.isEmpty(content)) {
            if (pid == 2100000244 || pid == 2100000283 || pid == 2100000386) {
                content = content.replace("你好小微", "嗨小微");
            }
        }
        return content;
    }

    public interface LoginStateCallback {
        void onLoginResult(boolean login);
    }

    /**
     * The red-point query runs on TaskRunner. When a red point exists but is invalid, false is
     * reported without asking the SDK. Otherwise the checkVipStatus result is reported. Either way
     * the callback runs on the main thread, and a null callback is skipped.
     */
    public void checkLoginStatus(LoginStateCallback callback) {
        TaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                RedPointLocalDataSource.getInstance().queryRedPoint(new RedPointLocalDataSource.RedPointCallback() {
                    @Override
                    public void onRedPointLoaded(boolean hasRedPoint, boolean isValid) {
                        if (hasRedPoint && !isValid) {
                            HandlerUtils.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onLoginResult(false);
                                    }
                                }
                            });
                        } else {
                            checkVipStatus(new VipCheckCallback() {
                                @Override
                                public void onVipCheck(final boolean isVip) {
                                    // The result is stored for both red-point arguments before the
                                    // caller hears about it.
                                    RedPointLocalDataSource.getInstance().saveRedPoint(isVip, isVip);
                                    HandlerUtils.getMainHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (callback != null) {
                                                callback.onLoginResult(isVip);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends a broadcast with this fixed action through the application context. logout() calls it
     * after the local state has been reset.
     */
    private static void sendAccountOutBroadcast() {
        Intent intent = new Intent("com.tencent.xiaowei.account.out");
        CommonApplication.application.sendBroadcast(intent);
    }
}
