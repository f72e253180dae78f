/*
 * Launch screen that reads the stored login state to open MainActivity or LoginAcitivity, then
 * finishes itself. checkLoginState walks the CommonPresenter checks from onCreate; most branches
 * end in goToMain or goToLogin, and one hands off to LoginPresenterImpl with this activity as its
 * UiCallback. On that path onDataLoaded goes to login, while startScaleDownAnimation fetches bind
 * login info from the server, saves it and opens the main screen, or goes to login on error.
 * goToLogin also kills the virtual speaker process and logs out, and goToMain binds the virtual
 * speaker service if needed.
 */
package com.tencent.iot.activities;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.device.JNICallCenter.TencentIMEngine;
import com.tencent.device.QLog;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.iot.base.BaseActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.login.LoginAcitivity;
import com.tencent.iot.utils.LoginUtil;
import com.tencent.xiaowei.R;
import com.tencent.xiaowei.virtualspeaker.VirSpeakerIPCUtil;

import unnamed.ActivityHook;
import unnamed.CommonPresenter;
import unnamed.LoginPresenterImpl;
import unnamed.LoginResult;
import unnamed.NetworkDetector;
import unnamed.ToastUtils;
import unnamed.UiCallback;

public class WelcomeActivity extends BaseActivity implements UiCallback {
    /**
     * Set true at the start of every onCreate, before super.onCreate runs.
     */
    public static boolean launched = false;
    public static boolean launchFlag = false;
    private ActivityHook loginController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        launched = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_laucher);
        checkLoginState();

    }

    @Override
    public void onNewIntent(Intent intent) {
        QLog.d("WelcomeActivity", "onNewIntent");
        super.onNewIntent(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void clearContentViews() {
        // hide actionbar
        hideActionBar();
    }

    /**
     * Chooses the next screen. For example, a recorded last login with a valid A2, a session that
     * is not fresh and isNotQQAccount false leads to loginWithStoredAccount; an invalid A2 with a
     * fresh, alive session goes to main.
     */
    private void checkLoginState() {
        // A missing network only shows a toast; the checks below still run.
        if (!NetworkDetector.isNetworkAvailable()) {
            ToastUtils.getInstance().show(getResources().getString(R.string.net_not_work));
        }

        if(CommonPresenter.getInstance().isLastLogined()){
            // With A2 invalid, main is reached only when the session is both fresh and alive;
            // every other case goes to login.
            if(!CommonPresenter.getInstance().isA2LongValid()){
                if(CommonPresenter.getInstance().isSessionFresh()){
                    boolean valid = CommonPresenter.getInstance().isSessionAlive();
                    QLog.e("WelcomeActivity", "A2 expired and isQQAccessTokenValid: " + valid);
                    if(valid){
                        goToMain();
                    }else {
                        goToLogin();
                    }
                }else{
                    goToLogin();
                }
            }else{
                if(CommonPresenter.getInstance().isSessionFresh()){
                    boolean valid = CommonPresenter.getInstance().isSessionAlive();

                    QLog.e("WelcomeActivity", "A2 not expired and isQQAccessTokenValid: " + valid);

                    if(valid){
                        goToMain();
                    }else{
                        goToLogin();
                    }
                }else {
                    // A2 is valid but the session is not fresh: a true isNotQQAccount goes
                    // straight to main; otherwise a stored-account login is tried, and its outcome
                    // arrives through the UiCallback methods below.
                    boolean valid = CommonPresenter.getInstance().isNotQQAccount();

                    QLog.e("WelcomeActivity", "A2 not expired and isWXAccessTokenValid: " + valid);

                    if(valid){
                        goToMain();
                    }else{
                        loginController = LoginPresenterImpl.getInstance();
                        loginController.setCallback(this);
                        loginController.loginWithStoredAccount(this);
                    }
                }
            }
        }else {
            // Unlike goToLogin, this path neither kills the virtual speaker process nor logs out.
            Intent intent = new Intent(WelcomeActivity.this, LoginAcitivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void goToLogin() {
        // The speaker process is killed and the session logged out before the login screen opens.
        VirSpeakerIPCUtil.getInstance().killVirSpeakerProc();
        CommonPresenter.getInstance().logout();
        Intent intent = new Intent(WelcomeActivity.this, LoginAcitivity.class);
        startActivity(intent);
        finish();
    }
    private void goToMain() {
        Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
        startActivity(intent);
        finish();

        // 按需绑定虚拟音箱服务
        VirSpeakerIPCUtil.getInstance().bindVirSpeakerServeIfNeed();

    }

    @Override
    public void onDataLoaded(LoginResult result) {
        //跳转到登录页面
        goToLogin();
    }

    /**
     * Requests the bound login info from the server and routes on the reply. currentAccount is
     * read before the request so that its union id can be copied into the new record.
     */
    @Override
    public void startScaleDownAnimation() {
        final LoginUtil.AccountInfo currentAccount = LoginUtil.getAccountInfo(this);
        TDAppsdk.getBindLoginInfoFromServer(new TDAppsdk.IGetBindLoginInfoCallback() {
            @Override
            public void onResult(int errCode, int loginType, int expireTime, String appId, String openId, String accessToken, String refreshToken) {
                // The access and refresh tokens are printed as *** while the other fields are
                // logged in full.
                QLog.i("WelcomeActivity", "getBindLoginInfoFromServer errCode: " + errCode + ", loginType: " + loginType + ", expireTime: " + expireTime + ", appId: " + appId + ", openId: " + openId + ", accessToken: ***, refreshToken: ***" + " ; currentTime: " + System.currentTimeMillis());
                if (errCode == 0) {
                    // expireTime and the A2 obtain time are multiplied by 1000L in long
                    // arithmetic, so an expireTime of 7200 becomes 7,200,000. Int arithmetic would
                    // overflow once a value passed 2,147,483.
                    LoginUtil.AccountInfo accountInfo = new LoginUtil.AccountInfo(openId, accessToken, 1000L * expireTime, refreshToken, 1, 1000L * TDAppsdk.getA2ObtainTime(), currentAccount.mUnionid, TencentIMEngine.getSelfUin());
                    LoginUtil.saveAccountInfo(CommonApplication.application, accountInfo);
                    goToMain();
                } else {
                    goToLogin();
                }
            }
        });
    }

    /**
     * This method and the UiCallback methods below are empty, so those events cause no change on
     * this screen.
     */
    @Override
    public void startScaleUpAnimation() {
    }

    @Override
    public void showKickOutDialog(String msg) {
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onProviderResult(String productId, String uid, boolean isSuccess) {
    }

    @Override
    public void onStatus(String msg, boolean isError) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

}
