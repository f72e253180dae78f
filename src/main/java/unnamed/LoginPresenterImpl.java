/*
 * Drives the login screen: once the privacy agreement is recorded as done, it starts a QQ or
 * WeChat authorization, saves the returned token as the stored account record, and then signs the
 * device into the IoT service through TDAppsdk.login. An attempt moves loginState from default to
 * in progress, and the failure, cancel and error callbacks set it back to default so another
 * attempt is accepted. Only a completed TDAppsdk login sets it to success. Auth results arrive
 * through this class's own LoginCallback methods, and UI updates are posted to the main handler,
 * where they are dropped once onPause has cleared the attached view. A login from a stored account
 * skips authorization and goes straight to the IoT login.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.device.JNICallCenter.TencentIMEngine;
import com.tencent.device.QLog;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.earphone.utils.HandlerUtils;
import com.tencent.iot.utils.LoginUtil;
import com.tencent.xiaowei.R;
import com.tencent.xiaowei.virtualspeaker.VirSpeakerIPCUtil;
import com.tencent.xiaowei.wxapi.WXEntryActivity;

import org.json.JSONObject;

public class LoginPresenterImpl implements ActivityHook, LoginCallback {
    /**
     * Values for loginState: default accepts a new QQ or WeChat attempt, in progress rejects it,
     * and success is set only after the IoT login succeeds.
     */
    private static int LOGIN_STATE_DEFAULT = 0;
    private static int LOGIN_STATE_IN_PROGRESS = 1;
    private static int LOGIN_STATE_SUCCESS = 2;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * presenter.
     */
    private static volatile LoginPresenterImpl instance;
    /**
     * Device id cached by isAccountValid and sent with the IoT login; it stays null until the
     * agreement has been done at least once.
     */
    private String imei;
    /**
     * Attached screen; null before setCallback and after onPause, so every posted UI update checks
     * it first.
     */
    private UiCallback view;
    private QQAuthHelper qqAuthHelper;
    /**
     * Set true just before an IoT login that follows a fresh authorization, and set back to false
     * when TDAppsdk reports either outcome.
     */
    private boolean pendingLogin = false;
    /**
     * Permission scope requested from the QQ helper for both fresh and restarted logins.
     */
    private String userInfoScope = "get_user_info";


    private int loginState = LOGIN_STATE_DEFAULT;

    /**
     * The QQ helper and WeChat entry are set up here only if the agreement is already done;
     * otherwise onActivityResult sets them up when the agreement screen returns with agreement set
     * to true.
     */
    private LoginPresenterImpl() {
        if (isAccountValid()) {
            if (qqAuthHelper == null) {
                qqAuthHelper = QQAuthHelper.create("YOUR_QQ_APP_ID", CommonApplication.application);
            }
            WXEntryActivity.init(CommonApplication.application);
            Log.d("LoginPresenterImpl", "welcome come to here...");
        }
    }

    private PrivacyUpdateChecker privacyUpdater;
    /**
     * When the privacy checker reports an update and the agreement is done, asks the attached
     * screen to retry.
     */
    private PrivacyUpdateChecker.PrivacyUpdateListener privacyListener = new PrivacyUpdateChecker.PrivacyUpdateListener() {
        @Override
        public void onUpdateAvailable() {
            boolean isAgree = CommonPresenter.getInstance().isAgreementDone();
            if (isAgree) {
                Log.d("UpdatePrivacyManager", "执行----");
                view.onRetry();
            }
        }
    };

    /**
     * Double-checked locking: only the first caller takes the lock and builds the instance, and
     * later calls return the cached one.
     */
    public static LoginPresenterImpl getInstance() {
        if (instance == null) {
            synchronized (LoginPresenterImpl.class) {
                if (instance == null) {
                    instance = new LoginPresenterImpl();
                }
            }
        }
        return instance;
    }

    /**
     * The next getInstance builds a fresh presenter, which reruns the constructor's agreement
     * check and resets loginState to default.
     */
    public static void clearInstance() {
        instance = null;
    }

    /**
     * Attaches the screen, tells it whether the agreement is done, and starts a new privacy update
     * check bound to privacyListener; onPause undoes both.
     */
    @Override
    public void setCallback(final UiCallback callback) {
        this.view = callback;
        boolean isAgree = CommonPresenter.getInstance().isAgreementDone();
        view.onLoadingChanged(isAgree);
        privacyUpdater = new PrivacyUpdateChecker(this.privacyListener);
        privacyUpdater.checkUpdate();
    }

    /**
     * The checker's listener is dropped before the view is cleared, so a late update callback
     * cannot reach a paused screen.
     */
    @Override
    public void onPause() {
        if (privacyUpdater != null) {
            privacyUpdater.clearListener();
            privacyUpdater = null;
        }
        this.view = null;
    }

    @Override
    public void loginWithStoredAccount(Activity activity) {
        if (isAccountValid()) {
            triggerLogin(activity);
        }
    }

    /**
     * Without the agreement, the attached screen is told the attempt was cancelled, so a view must
     * be set before this is called.
     */
    @Override
    public void loginWithQQ(Activity activity) {
        if (isAccountValid()) {
            doQQLogin(activity);
        } else {
            view.onCancel();
        }
    }

    @Override
    public void loginWithWX(Activity activity) {
        if (isAccountValid()) {
            doWXLogin(activity);
        } else {
            view.onCancel();
        }
    }

    /**
     * 检查是否有协议标识
     */
    public boolean isAccountValid() {
        // 是否已经同意过隐私政策
        boolean isAgree = CommonPresenter.getInstance().isAgreementDone();
        // The device id is read only after the agreement is done; a false result leaves imei
        // holding its previous value.
        if (isAgree) {
            imei = CommonPresenter.getInstance().getCurImei();
        }
        return isAgree;
    }

    /**
     * 触发登录事件
     */
    private void triggerLogin(Activity activity) {
        PlayStateNotifier.getInstance().notifyState(true);
        loginIfStored(activity);
        Log.d("LoginPresenterImpl", "loginEvent: 触发登录事件");
    }

    /**
     * Synchronized so that stored-account logins started from several threads run one at a time on
     * this presenter.
     */
    private synchronized void loginIfStored(Activity activity) {
        Log.d("LoginPresenterImpl", "loginEvent: 登录事件");
        VirSpeakerIPCUtil.getInstance().bindVirSpeakerServeIfNeed();
        // fetchImei may start an asynchronous device id request, but it does not update the imei
        // field used by the IoT login.
        fetchImei(activity);
        boolean isLastLogined = CommonPresenter.getInstance().isLastLogined();
        QLog.e("LoginPresenterImpl", 2, "loginEvent,isLastLogined: " + isLastLogined + " Sp中是否保存有登录信息");
        if (isLastLogined) {
            QLog.e("LoginPresenterImpl", 2, "已经有登录信息");
            QLog.e("LoginPresenterImpl", 2, "loginEvent isLastLogined, doIOTLogin<<<>>>");
            // A null record is ignored by the null check in doIotLogin, so nothing is sent and no
            // UI update follows.
            LoginUtil.AccountInfo storedInfo = LoginUtil.loadAccountInfo(activity);
            doIotLogin(storedInfo);
        }
    }

    /**
     * Signs the device into the IoT service with a stored or freshly authorized account. For a
     * null record nothing happens, and loginState and pendingLogin keep their values.
     */
    private void doIotLogin(final LoginUtil.AccountInfo accountInfo) {
        Log.d("LoginPresenterImpl", "loginEvent: 发起登录");
        QLog.e("LoginPresenterImpl", "doIOTLogin");
        if (accountInfo != null) {
            QLog.e("LoginPresenterImpl", "loginEvent 登录信息：mOpenID= " + accountInfo.mOpenID);
            QLog.e("LoginPresenterImpl", "doIOTLogin accountInfo is not null, valid<<<>>>");
            // Must run before the login call, because it refreshes CommonApplication.sdkReady,
            // which is passed as the last argument below.
            checkTestEnv();
            final int accountType= accountInfo.mAccountType;
            String appid = "";
            String accesstoken = "";
            Log.d("LoginPresenterImpl", "loginEvent: accountType = " + accountType);
            // Account type 1 selects the WeChat pair of ids and type 0 the QQ pair; any other type
            // sends empty strings.
            if (accountType == 1) {
                accesstoken = WXEntryActivity.APP_ID;
                appid = "YOUR_IM_APP_ID";
            } else if (accountType == 0) {
                appid = "YOUR_QQ_APP_ID";
                accesstoken = "YOUR_QQ_APP_ID";
            }

            String openId = accountInfo.mOpenID;
            String token = accountInfo.mAccessToken;
            String refreshToken = accountInfo.mRefeshAccessToken;
            Log.d("LoginPresenterImpl", "loginEvent: " + imei + "    ==========");
            TDAppsdk.login(appid, accesstoken, openId, token, refreshToken, accountType, imei, new TDAppsdk.ILoginCallback() {
                @Override
                public void onComplete(final int var) {
                    Log.d("LoginPresenterImpl", "loginEvent: var = " + var);
                    // A non-zero result is a failure: it is reported as -2 under wechat or qq, the
                    // state is reset so a new attempt is allowed, and the screen gets a
                    // LoginResult that carries the SDK code.
                    if (var != 0) {
                        CommonApplication.reportDcStatistics("login", String.valueOf(-2), accountType == 1 ? "wechat" : "qq", null);
                        loginState = LOGIN_STATE_DEFAULT;
                        HandlerUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (view != null) {
                                    view.startScaleUpAnimation();
                                    LoginResult loginResult = new LoginResult(var, "", CommonApplication.getAppContext().getResources().getString(R.string.iot_login_fail));
                                    view.onDataLoaded(loginResult);
                                }
                            }
                        });
                    } else {
                        // 缓存登录的Access Token
                        long cachedA2ObtainTime = TDAppsdk.getA2ObtainTime() * 1000L;//云侧返回的时间戳单位是s,这里要改为ms
                        QLog.e("LoginPresenterImpl", "doIOTLogin a2ObtainTime: " + cachedA2ObtainTime);
                        long selfUin = TencentIMEngine.getSelfUin();
                        // Saves the same tokens again, now with the A2 obtain time in ms (for
                        // example 1234 s becomes 1234000) and the IM self uin, so later reads of
                        // the stored record include both.
                        LoginUtil.AccountInfo storeAccountInfo = new LoginUtil.AccountInfo(accountInfo.mOpenID, accountInfo.mAccessToken, accountInfo.mExpiresIn, accountInfo.mRefeshAccessToken, accountInfo.mAccountType, cachedA2ObtainTime, accountInfo.mUnionid, selfUin);
                        LoginUtil.saveAccountInfo(CommonApplication.application, storeAccountInfo);

                        // Success stays in place, so doQQLogin rejects further attempts until a
                        // callback or clearInstance resets the state.
                        loginState = LOGIN_STATE_SUCCESS;

                        CommonApplication.reportDcStatistics("login", String.valueOf(0), accountType == 1 ? "wechat" : "qq", null);
                        // The XW SDK is started only after a successful IoT login.
                        VirSpeakerIPCUtil.getInstance().startXWSDKIfNeed();
                        HandlerUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (view != null) {
                                    view.startScaleUpAnimation();
                                    view.startScaleDownAnimation();
                                }
                            }
                        });
                    }
                    // Cleared after both the failure and the success branch.
                    pendingLogin = false;
                }
            }, CommonApplication.appVersion, CommonApplication.sdkReady);

        }
    }

    /**
     * Gives up when the helper is missing (no agreement yet) or when loginState is anything other
     * than default, including success, so repeated taps during an authorization do nothing.
     */
    private void doQQLogin(Activity activity) {
        QLog.e("LoginPresenterImpl", "doOpenQQLogin");
        //opensdk 登录过程中,不要在发起登录,abandon this request
        if (qqAuthHelper == null || loginState != LOGIN_STATE_DEFAULT) {
            QLog.e("LoginPresenterImpl", "doOpenQQLogin is in logining, abandon this request!!!");
            return;
        }

        loginState = LOGIN_STATE_IN_PROGRESS;
        QQAuthHelper.setPermissionGranted(true, DeviceInfo2.model);
        // Restores a stored QQ session into an empty helper. mExpiresIn is an absolute ms
        // deadline, so 90000 ms from now becomes the string "90" seconds remaining. WeChat records
        // (type 1) are not restored.
        if (!qqAuthHelper.isSessionValid()) {
            LoginUtil.AccountInfo storedInfo = LoginUtil.loadAccountInfo(CommonApplication.application);
            String timeStamp = (storedInfo.mExpiresIn - System.currentTimeMillis()) / 1000 + "";
            if (storedInfo.isValid() && storedInfo.mAccountType != 1) {
                qqAuthHelper.setOpenId(storedInfo.mOpenID);
                qqAuthHelper.setAccessToken(storedInfo.mAccessToken, timeStamp);
            }
        }

        // A usable session is only checked with checkLogin and no UI; otherwise the full QQ login
        // activity is opened. Both paths report back through this object's LoginCallback methods.
        if (qqAuthHelper.isSessionValid()) {
            QLog.e("LoginPresenterImpl", "doQQLogin is checkLogin !!!");
            qqAuthHelper.checkLogin(this);
        } else {
            QLog.e("LoginPresenterImpl", "doOpenQQLogin is login from head, will pull qqsdk activity!!!");
            qqAuthHelper.login(activity, userInfoScope, this);
        }
    }


    /**
     * When an attempt is already marked, the request is rejected but a reset to default is
     * scheduled 5000 ms later. A state stuck in progress or success therefore clears itself, and a
     * later tap can go through.
     */
    private void doWXLogin(Activity activity) {
        QLog.e("LoginPresenterImpl", "doOpenWXLogin");
        // opensdk 登录过程中,不要在发起登录,abandon this request
        if (loginState != LOGIN_STATE_DEFAULT) {
            QLog.e("LoginPresenterImpl", "doOpenWXLogin is in logining, abandon this request!!!");
            HandlerUtils.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loginState = LOGIN_STATE_DEFAULT;
                }
            }, 5000);
            return;
        }

        loginState = LOGIN_STATE_IN_PROGRESS;
        // The stored record is handed over with the request; a false return means the login never
        // started, so the state is released at once.
        boolean start = WXEntryActivity.login(activity, LoginUtil.loadAccountInfo(CommonApplication.application), this);
        //如果初始化失败,允许再次尝试
        if (!start) {
            loginState = LOGIN_STATE_DEFAULT;
        }
    }

    /**
     * The two QQ request codes are forwarded to the helper, which answers through this object's
     * LoginCallback. Request 100 with agreement set to true records the agreement and does the
     * setup the constructor skipped, including initSession on a newly created helper.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11101 || requestCode == 10102) {
            QQAuthHelper.handleActivityResult(requestCode, resultCode, data, this);
        } else if (requestCode == 100 && data != null && data.getBooleanExtra("agreement", false)) {
            CommonPresenter.getInstance().setAgreementDone(true);
            if (qqAuthHelper == null) {
                qqAuthHelper = QQAuthHelper.create("YOUR_QQ_APP_ID", CommonApplication.application);
                qqAuthHelper.initSession(CommonApplication.application);
            }
            WXEntryActivity.init(CommonApplication.application);
        }
    }

    /**
     * Shared completion for QQ and WeChat authorization, where WeChat is marked by
     * KEY_WX_LOGIN_FLAG equal to 1. Any non-zero ret first clears the stored account, resets the
     * state, reports the code and shows a failure, and only then reaches the switch below.
     */
    @Override
    public void onComplete(Object response) {
        final Object result = response;
        try {
            // A result that is not a JSONObject, or one without "ret", throws into the catch
            // below, which resets the state and reports the failure.
            JSONObject jsonObject = (JSONObject) result;
            int retCode = jsonObject.getInt("ret");
            if (retCode != 0) {
                QLog.e("LoginPresenterImpl", 2, "openSdk返回ret不为0,clean login info");
                loginState = LOGIN_STATE_DEFAULT;
                LoginUtil.clearAccountInfo(CommonApplication.getAppContext());
                int loginFlag = jsonObject.optInt(WXEntryActivity.KEY_WX_LOGIN_FLAG, 0);
                CommonApplication.reportDcStatistics("login", String.valueOf(retCode), loginFlag == 1 ? "wechat" : "qq", null);

                HandlerUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.onDataLoaded(new LoginResult(-10, "", "openSdk返回ret不为0"));
                        }
                    }
                });
            }

            // ret 0 goes on to the IoT login; -22, -23 and 100030 start a full QQ login again;
            // 100014 and any other code are only logged after the cleanup above.
            switch (retCode) {
                case 0:
                    String access_token = jsonObject.optString("access_token", "");
                    String expires_in = jsonObject.optString("expires_in", "");
                    String openId = jsonObject.optString("openid", "");
                    String refreshToken = jsonObject.optString(WXEntryActivity.REFRESH_TOKEN, "");
                    String unionId = jsonObject.optString(WXEntryActivity.UNION_ID, "");
                    int loginFlag = jsonObject.optInt(WXEntryActivity.KEY_WX_LOGIN_FLAG, 0);
                    // 0 means QQ and 1 means WeChat; this value becomes mAccountType in the saved
                    // record.
                    int loginType = 0;
                    if (loginFlag == 1) {
                        loginType = 1;
                    }
                    // An answer without a token, such as a checkLogin result, falls back to the
                    // values held in the QQ helper's current session.
                    if (TextUtils.isEmpty(access_token)) {
                        access_token = qqAuthHelper.getAccessToken();
                        expires_in = String.valueOf(qqAuthHelper.getExpiresIn());
                        openId = qqAuthHelper.getOpenId();
                    }

                    // Token, expiry and openid must all be present; if any is missing, the state
                    // is reset and the screen is told the openid is null.
                    if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(expires_in) && !TextUtils.isEmpty(openId)) {
                        // For QQ the values are pushed into the helper and read back, so the saved
                        // record matches the helper's session.
                        if (loginType == 0) {
                            qqAuthHelper.setOpenId(openId);
                            qqAuthHelper.setAccessToken(access_token, expires_in);
                            openId = qqAuthHelper.getOpenId();
                            access_token = qqAuthHelper.getAccessToken();
                        }

                        QLog.i("LoginPresenterImpl", 2, "onComplete 授权成功"
                                + " token: " + CommonPresenter.getInstance().maskMiddleThird(access_token)
                                + ",expires: " + expires_in
                                + ",openId: " + CommonPresenter.getInstance().maskMiddleThird(openId)
                                + ",refreshToken " + CommonPresenter.getInstance().maskMiddleThird(refreshToken)
                                + ", type:" + loginType);
                        // 缓存登录的Access Token
                        long expiresInMs = Long.parseLong(expires_in) * 1000; //获得的有效期单位是:从获取日期开始算起的秒数时间
                        // A non-numeric expires_in makes Long.parseLong throw, which lands in the
                        // catch below. With "7200", the deadline is now plus 7200000 ms, which
                        // doQQLogin later turns back into remaining seconds.
                        long mLoginExpiresIn = System.currentTimeMillis() + expiresInMs; //现在时间加上有效时间得到具体的有效期截止时间戳(单位:ms)
                        long cachedA2ObtainTime = TDAppsdk.getA2ObtainTime() * 1000L; //云侧返回的时间戳单位是s,这里要改为ms
                        long selfUin = TencentIMEngine.getSelfUin();
                        LoginUtil.AccountInfo storeAccountInfo = new LoginUtil.AccountInfo(openId, access_token, mLoginExpiresIn, refreshToken, loginType, cachedA2ObtainTime, unionId, selfUin);
                        LoginUtil.saveAccountInfo(CommonApplication.getAppContext(), storeAccountInfo);

                        QLog.i("LoginPresenterImpl", 2, "openSdk返回ret为0, store login info");
                        HandlerUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (view != null) {
                                    view.onStatus("请稍候...", false);
                                }
                            }
                        });

                        // Marked pending just before the IoT login, which clears the flag when it
                        // reports back.
                        pendingLogin = true;
                        doIotLogin(storeAccountInfo);
                    } else {
                        QLog.e("LoginPresenterImpl", 2, "openId is null");
                        loginState = LOGIN_STATE_DEFAULT;
                        HandlerUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (view != null) {
                                    view.onDataLoaded(new LoginResult(-10, "", "openId 是null"));
                                }
                            }
                        });
                    }
                    break;
                case -22:
                case -23:
                    QLog.e("LoginPresenterImpl", 2,
                            "自动登录授权失败，检查APP_ID、openId和token");
                    // Starts a full QQ authorization again, with the attached screen as the
                    // activity; the stored account was already cleared above.
                    qqAuthHelper.login((Activity) view, userInfoScope, this);
                    break;
                case 100014:
                    QLog.e("LoginPresenterImpl", 2, "登录过期");
                    break;
                case 100030:
                    QLog.e("LoginPresenterImpl", 2,
                            "自动登录授权失败，检查你申请的用户权限是否正常，如果第一次用户对这个APPID授权的权限没这么多的话会走到这里，需要先去网页端取消授权：https://connect.qq.com/manage.html#/appauth/user");
                    qqAuthHelper.login((Activity) view, userInfoScope, this);
                    break;
                default:
                    QLog.e("LoginPresenterImpl", 2,
                            "onComplete result: " + retCode + ". 授权失败" + result);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            loginState = LOGIN_STATE_DEFAULT;
            HandlerUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.onDataLoaded(new LoginResult(-10, "", "授权失败"));
                    }
                }
            });
        }
    }

    /**
     * Reports under wechat only when loginType equals "wechat", so errorResult.loginType must not
     * be null; the result is then shown as it is.
     */
    @Override
    public void onError(final LoginResult errorResult) {
        QLog.e("LoginPresenterImpl", 2, "onError 授权失败,错误码：" + errorResult.errorCode);
        CommonApplication.reportDcStatistics("login", String.valueOf(errorResult.errorCode), errorResult.loginType.equals("wechat") ? "wechat" : "qq", null);
        loginState = LOGIN_STATE_DEFAULT;
        HandlerUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.onDataLoaded(errorResult);
                }
            }
        });
    }

    /**
     * WeChat cancellation is marked by a static flag on WXEntryActivity, which is cleared here so
     * the next cancel counts as qq unless it is set again. The screen is not updated.
     */
    @Override
    public void onCancel() {
        QLog.e("LoginPresenterImpl", 2, "取消授权");
        if (WXEntryActivity.mIsWXCanceled) {
            CommonApplication.reportDcStatistics("login", "2", "wechat", null);
            WXEntryActivity.mIsWXCanceled = false;
        } else {
            CommonApplication.reportDcStatistics("login", "2", "qq", null);
        }
        loginState = LOGIN_STATE_DEFAULT;
    }

    /**
     * Handles only request 104. Each permission is matched to the grant result at the same index,
     * and 0 means granted. Storage and phone-state outcomes are also saved as last-ungranted
     * flags, while a denied audio permission only shows a message.
     */
    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 104) {
            int len = permissions.length;
            for (int i = 0; i < len; i++) {
                if ("android.permission.WRITE_EXTERNAL_STORAGE".equals(permissions[i])) {
                    if (grantResults[i] == 0) {
                        PreferenceHelper.getInstance().putBoolean2("key_is_last_storage_ungranted", false);
                        QLog.w("LoginPresenterImpl", 2, "读写权限授权成功");
                        PlayStateNotifier.getInstance().notifyState(true);
                    } else {
                        PreferenceHelper.getInstance().putBoolean2("key_is_last_storage_ungranted", true);
                        QLog.e("LoginPresenterImpl", 2, "读写权限授权失败, grantResult: " + grantResults[i]);
                        if (view != null) {
                            view.onProviderResult(null, "应用程序需要SD卡权限才能正常运行", true);
                        }
                    }
                }

                if ("android.permission.READ_PHONE_STATE".equals(permissions[i])) {
                    if (grantResults[i] == 0) {
                        PreferenceHelper.getInstance().putBoolean2("key_is_last_imei_ungranted", false);
                        QLog.w("LoginPresenterImpl", 2, "imei权限授权成功");
                    } else {
                        PreferenceHelper.getInstance().putBoolean2("key_is_last_imei_ungranted", true);
                        QLog.e("LoginPresenterImpl", 2, "imei权限授权失败, grantResult: " + grantResults[i]);
                        if (view != null) {
                            view.onProviderResult(null, "应用程序需要imei权限才能正常运行", true);
                        }
                    }
                }

                if ("android.permission.RECORD_AUDIO".equals(permissions[i])) {
                    if (grantResults[i] == 0) {
                        QLog.w("LoginPresenterImpl", 2, "录音权限授权成功");
                    } else {
                        QLog.e("LoginPresenterImpl", 2, "录音权限授权失败, grantResult: " + grantResults[i]);
                        if (view != null) {
                            view.onProviderResult(null, "应用程序需要录音权限才能正常运行", true);
                        }
                    }
                }
            }
        }
    }

    /**
     * The local imei hides the field, so this only logs the current id and, when it is empty,
     * starts a device id request without waiting for it.
     */
    private void fetchImei(Activity activity) {
        Log.d("LoginPresenterImpl", "loginEvent: 获取当前imei");

        String imei = CommonPresenter.getInstance().getCurImei();
        if (TextUtils.isEmpty(imei)) {
            if (QimeiManager.getInstance().init3(CommonApplication.getAppContext())) {
                QimeiManager.getInstance().requestQimei();
            }
        }
        Log.d("LoginPresenterImpl", "loginEvent: 获取imei值 " + imei);
    }

    /**
     * Copies the test-environment preference into CommonApplication.sdkReady, and shows a dialog
     * when it is on and a screen is attached.
     */
    private void checkTestEnv() {
        CommonApplication.sdkReady = PreferenceHelper.getInstance().getBoolean("key_is_test_env");
        if (CommonApplication.sdkReady && view != null) {
            QLog.i("LoginPresenterImpl", 2, "进入测试环境");
            view.showKickOutDialog("进入测试环境");
        }
    }

}
