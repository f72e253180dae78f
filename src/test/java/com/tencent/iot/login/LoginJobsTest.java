/*
 * Runs the login flows end to end under Robolectric, with WeChatTokenServer, QQGraphServer and
 * DevicePlatform answering the network calls. Every test starts as a user who has consented and
 * whose services are initialised. openLogin goes from WelcomeActivity to LoginAcitivity and ticks
 * the read box, and the test then taps the QQ or WeChat button. WeChat's reply arrives as an
 * intent that the test feeds to WXEntryActivity itself. Started screens are collected with next(),
 * and outcomes are read from the next screen, dialogs, toasts, logs and the stored account info.
 */
package com.tencent.iot.login;

import android.app.Activity;
import android.Manifest;
import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.CheckBox;

import com.tencent.device.JNICallCenter.TencentIMEngine;
import com.tencent.device.shadows.DevicePlatform;
import com.tencent.iot.activities.MainActivity;
import com.tencent.iot.activities.WelcomeActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.utils.LoginUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.standin.QQGraphServer;
import com.tencent.standin.WeChatTokenServer;
import com.tencent.xiaowei.R;
import com.tencent.xiaowei.qqmusicapi.OpenIDHelper;
import com.tencent.xiaowei.qqmusicapi.RSAUtils;
import com.tencent.xiaowei.wxapi.WXEntryActivity;
import com.tencent.xiaowei.sdk.XWSDK;
import com.tencent.xiaowei.virtualspeaker.VirSpeakerService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import unnamed.CommonPresenter;
import unnamed.PreferenceHelper;
import unnamed.LoginPresenterImpl;
import unnamed.RenewA2Presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login jobs from the start: QQ and WeChat login, returning user, cancel, token upkeep, kick-out. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @Before
    public void newUserAfterConsent() throws Exception {
        WeChatTokenServer.start(); // the backend's WeChat token exchange
        QQGraphServer.start(); // QQ's profile API
        DevicePlatform.reset();
        // The virtual-speaker process answers the app's bindService with its binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), VirSpeakerService.class),
                Robolectric.setupService(VirSpeakerService.class).onBind(null));
        // The login presenter singleton is cleared so that its state from an earlier test is not
        // reused.
        LoginPresenterImpl.clearInstance();
        ReflectionHelpers.setStaticField(WXEntryActivity.class, "api", null); // held the last test's app
        CommonPresenter.getInstance().setAgreementDone(true);
        ((CommonApplication) RuntimeEnvironment.getApplication()).initServices(); // as consent does
    }

    /** Runs the main looper until done, giving the stand-in server and job threads up to 5 s. */
    private static void idleUntil(BooleanSupplier done) throws Exception {
        // At most 100 rounds, the first without a sleep. On timeout it simply returns, and the
        // caller's assertion reports the failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(i == 0 ? 0 : 50);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Consumes one started screen and returns null when none starts within the wait. The cancel
     * test relies on that null.
     */
    private static Intent next() throws Exception {
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps the WeChat button; returns WeChat's answer to WXEntryActivity. */
    private static Intent wechatAnswer(LoginAcitivity login) throws Exception {
        // The click records an intent on the application, which the test uses as WeChat's reply.
        // It must target WXEntryActivity.
        login.findViewById(R.id.btn_goto_weixin_bind).performClick();
        Intent answer = next();
        assertOpens(WXEntryActivity.class, answer);
        return answer;
    }

    private static void assertOpens(Class<? extends Activity> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private LoginAcitivity openLogin() throws Exception {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent toLogin = next();
        assertOpens(LoginAcitivity.class, toLogin);
        LoginAcitivity login = Robolectric.buildActivity(LoginAcitivity.class, toLogin).setup().get();
        ((CheckBox) login.findViewById(R.id.is_read_cb)).setChecked(true);
        return login;
    }

    /**
     * Login must be finishing once MainActivity starts. A second WelcomeActivity must then go
     * straight to MainActivity, which shows that the account was stored.
     */
    private void landsOnMainAndReturnsThere(LoginAcitivity login) throws Exception {
        Intent toMain = next();
        assertOpens(MainActivity.class, toMain);
        assertTrue(login.isFinishing());
        Robolectric.buildActivity(MainActivity.class, toMain).setup();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertOpens(MainActivity.class, next());
    }

    @Test
    public void qqLoginOpensMainAndIsRemembered() throws Exception {
        LoginAcitivity login = openLogin();
        login.findViewById(R.id.btn_goto_qq_bind).performClick();
        landsOnMainAndReturnsThere(login);
    }

    /** Opens "我的" on the main screen, where the account's nickname shows once fetched. */
    private static void assertMineShows(String nickname, Intent toMain) throws Exception {
        // The "我的" tab fills the nickname only after the profile fetch returns, so the test waits
        // for it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        main.findViewById(R.id.tab_view_my).performClick();
        TextView name = main.findViewById(R.id.id_account_remark_name);
        idleUntil(() -> name.getText().toString().equals(nickname));
        assertEquals(nickname, name.getText().toString());
    }

    @Test
    public void qqLoginShowsTheNicknameOnMine() throws Exception {
        openLogin().findViewById(R.id.btn_goto_qq_bind).performClick();
        assertMineShows("QQ用户小红", next());
    }

    /**
     * The first WeChat sign-in is refused by the device cloud, which keeps the account. An expired
     * token paired with an unknown refresh token then clears the account and shows the failure
     * text. Finally the refresh token that WeChat issued yields a new access token that can read
     * the profile.
     */
    @Test
    public void wechatExpiredTokenLogsInAgainByItsRefreshTokenAndAnUnknownOneFails() throws Exception {
        // setProperty returns the previous value, which is kept and put back once the refusal has
        // happened.
        String imAppId = System.setProperty("tdappsdk.appid.YOUR_IM_APP_ID", "0"); // the device cloud refuses the first sign-in
        LoginAcitivity login = openLogin();
        Robolectric.buildActivity(WXEntryActivity.class, wechatAnswer(login)).setup();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null); // "登录失败": the user stays, the account is kept
        System.setProperty("tdappsdk.appid.YOUR_IM_APP_ID", imAppId);
        LoginUtil.AccountInfo stored = LoginUtil.getAccountInfo(login);
        String refreshToken = stored.mRefeshAccessToken;
        // mExpiresIn holds an absolute time in ms. One second in the past makes the stored access
        // token expired.
        stored.mExpiresIn = System.currentTimeMillis() - 1000; // meanwhile the access token has expired
        stored.mRefeshAccessToken = "unknown-refresh-token";
        LoginUtil.saveAccountInfo(login, stored);
        login.findViewById(R.id.btn_goto_weixin_bind).performClick();
        idleUntil(() -> !CommonPresenter.getInstance().isLastLogined());
        assertFalse(CommonPresenter.getInstance().isLastLogined()); // WeChat's errcode clears the account
        assertEquals("网络连接失败，请重试", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogText)).getText().toString());

        stored.mRefeshAccessToken = refreshToken; // the one WeChat issued
        LoginUtil.saveAccountInfo(login, stored);
        login.findViewById(R.id.btn_goto_weixin_bind).performClick();
        Intent toMain = next();
        assertOpens(MainActivity.class, toMain);
        // A changed access token shows that the refresh token was exchanged for a new one.
        assertFalse(stored.mAccessToken.equals(LoginUtil.getAccountInfo(login).mAccessToken));
        assertMineShows("微信用户小明", toMain); // the new token reads the profile
    }

    @Test
    public void wechatLoginExchangesTheCodeOpensMainAndIsRemembered() throws Exception {
        LoginAcitivity login = openLogin();
        Robolectric.buildActivity(WXEntryActivity.class, wechatAnswer(login)).setup();
        landsOnMainAndReturnsThere(login);
    }

    @Test
    public void cancelStaysQuietlyAndAFailureShowsItsMessage() throws Exception {
        LoginAcitivity login = openLogin();
        Intent answer = wechatAnswer(login);
        // A user-cancel error code must lead to no new screen and no dialog, and the login screen
        // stays open.
        answer.putExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_USER_CANCEL);
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        // next() waits its full timeout here and returns null.
        assertNull(next());
        assertFalse(login.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        answer = wechatAnswer(login); // the user tries again; WeChat answers without a code
        // An empty auth token gives WXEntryActivity no code to exchange, so login fails with the
        // network-failure dialog.
        answer.putExtra("_wxapi_sendauth_resp_token", "");
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        assertNull(next());
        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(failed.isShowing());
        assertEquals("网络连接失败，请重试", ((TextView) failed.findViewById(R.id.dialogText)).getText().toString());
        assertFalse(login.isFinishing());
    }

    /**
     * Two renewals are counted. One comes from the device SDK's request for a valid token, the
     * other from the scheduled alarm's PendingIntent, fired by hand.
     */
    @Test
    public void tokenUpkeepRenewsA2WhenTheSdkAsksAndOnWeChatsTimer() throws Exception {
        LoginAcitivity login = openLogin();
        Robolectric.buildActivity(WXEntryActivity.class, wechatAnswer(login)).setup();
        Robolectric.buildActivity(MainActivity.class, next()).setup();
        ShadowLooper.idleMainLooper();
        final int[] renewed = {0};
        // The counter is an array so that the lambda can change it.
        RenewA2Presenter.getInstance().addListener(() -> renewed[0]++);
        TencentIMEngine.OnGetValidTokenForRenewA2(); // the device SDK asks for a valid token
        ShadowLooper.idleMainLooper();
        assertEquals(1, renewed[0]);
        assertTrue(CommonPresenter.getInstance().isA2LongValid()); // saved in ms: the next start keeps the user in
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class))
                .getNextScheduledAlarm().operation.send(); // RefreshWXTokenScheduleJob's hour is up
        // The alarm's renewal finishes asynchronously, so the test waits for the second count.
        idleUntil(() -> renewed[0] == 2);
        assertEquals(2, renewed[0]);
    }

    /**
     * With the voice switch on and RECORD_AUDIO granted, the voice SDK's login is refused, as
     * logged by VirSpeakerService. A push-to-talk press then only shows the initialising toast.
     */
    @Test
    public void voiceSdkRefusesTheLoginWithoutALicenceSoPushToTalkWaits() throws Exception {
        LoginAcitivity login = openLogin();
        login.findViewById(R.id.btn_goto_qq_bind).performClick();
        // The switch and the permission are set after the QQ tap but before MainActivity is built,
        // which is when the voice login starts.
        PreferenceHelper.getInstance().putBoolean2("key_is_open_voice", true); // the voice switch is on
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next()).setup().get();
        BooleanSupplier refused = () -> ShadowLog.getLogsForTag("VirSpeakerService").stream() // the voice SDK's login result
                .anyMatch(l -> l.msg.equals("error: " + XWSDK.ERROR_INVALID_LICENSE));
        idleUntil(refused);
        assertTrue(refused.getAsBoolean());
        // A bare ACTION_DOWN at (0, 0) is the press that starts push to talk.
        main.findViewById(R.id.speak_btn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)); // push to talk
        ShadowLooper.idleMainLooper();
        assertEquals("正在初始化服务，请稍后", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void kickOutLogsOutAndOpensLogin() throws Exception {
        LoginAcitivity login = openLogin();
        login.findViewById(R.id.btn_goto_qq_bind).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next()).setup().get();
        // The kick-out callback is triggered with a null message, which is enough to show the
        // dialog.
        TencentIMEngine.onCallbackKickOutMsg(null); // the account signed in on another phone
        ShadowLooper.idleMainLooper();
        Dialog kicked = ShadowDialog.getLatestDialog();
        assertEquals("你的帐号在另外一台手机登录。", ((TextView) kicked.findViewById(R.id.dialogText)).getText().toString());
        // The left button leads back to login: MainActivity finishes and the last-login flag is
        // cleared.
        kicked.findViewById(R.id.dialogLeftBtn).performClick();
        assertOpens(LoginAcitivity.class, next());
        assertTrue(main.isFinishing());
        assertFalse(CommonPresenter.getInstance().isLastLogined());
    }

    @Test
    public void wechatUserWithAnOldTokenIsSilentlyLoggedInAgain() throws Exception {
        // After a WeChat login, the stored expiry is moved to 20 minutes ahead. Two later starts
        // must both reach MainActivity without showing login.
        LoginAcitivity login = openLogin();
        Robolectric.buildActivity(WXEntryActivity.class, wechatAnswer(login)).setup();
        assertOpens(MainActivity.class, next());
        LoginUtil.AccountInfo before = LoginUtil.getAccountInfo(login);
        before.mExpiresIn = System.currentTimeMillis() + 20 * 60 * 1000; // 100 minutes later: 20 left
        LoginUtil.saveAccountInfo(login, before);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertOpens(MainActivity.class, next());
        Robolectric.buildActivity(WelcomeActivity.class).setup(); // and again on the start after
        assertOpens(MainActivity.class, next());
    }

    @Test
    public void miniProgramReplyReachesTheAppOnlyWithQQMusicsSignature() throws Exception {
        // Key pairs are generated fresh. The key fields are static, so they stay set for any later
        // test in the same process.
        Map<String, Object> app = RSAUtils.genKeyPair(), qqMusic = RSAUtils.genKeyPair();
        OpenIDHelper.APP_PRIVATE_KEY = RSAUtils.getPrivateKey(app);
        OpenIDHelper.QQMUSIC_PUBLIC_KEY = RSAUtils.getPublicKey(qqMusic);
        List<Intent> auths = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                auths.add(intent);
            }
        }, new IntentFilter("auth"));
        for (Map<String, Object> signer : Arrays.asList(app, qqMusic)) { // a forged reply, then QQ Music's
            // Each reply signs the nonce "n1" with the signer's private key and is encrypted with
            // the app's public key. Only the reply signed with QQ Music's key gets through, so
            // exactly one "auth" broadcast arrives.
            String reply = "{\"nonce\":\"n1\",\"sign\":\"" + RSAUtils.sign("n1".getBytes(), RSAUtils.getPrivateKey(signer))
                    + "\",\"openId\":\"qm-open\",\"openToken\":\"qm-token\",\"expireTime\":3600}";
            String extMsg = Base64.encodeToString(RSAUtils.encryptByPublicKey(reply.getBytes(), RSAUtils.getPublicKey(app)), Base64.NO_WRAP);
            // Each reply goes to a fresh WXEntryActivity as command type 19 with error code 0,
            // carrying the Base64 text as the mini-program ext message.
            Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("_wxapi_command_type", 19)
                    .putExtra("_wxapi_baseresp_errcode", 0).putExtra("_wxapi_launch_wxminiprogram_ext_msg", extMsg)).setup();
        }
        assertEquals(1, auths.size());
        assertEquals("qm-open", auths.get(0).getStringExtra("open_id"));
        // The reply's expireTime of 3600 reaches the broadcast in ms as 3,600,000.
        assertEquals(3600000L, auths.get(0).getLongExtra("expire_time", 0));
    }
}
