/*
 * Logs an account into DevicePlatform, then opens the settings screens under Robolectric and
 * checks rows, started intents, toasts and the platform state. Navigation is followed through
 * click(), which idles the looper and takes the next started intent, and open(), which checks that
 * intent's target before building it. Logout and unregister must leave no account, no uin,
 * initDone false and, for unregister, no binding to this account. leave() resets initDone, which
 * login() sets.
 */
package com.tencent.iot.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.bind.activity.DeviceScanActivity;
import com.tencent.device.QLog;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.device.appsdk.utils.ListenerHelper;
import com.tencent.device.shadows.DevicePlatform;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.login.LoginAcitivity;
import com.tencent.iot.utils.LoginUtil;
import com.tencent.xiaowei.R;

import unnamed.AIItemsRepository;
import unnamed.DeviceEventManager;
import unnamed.FileManagerInitTask;
import unnamed.LogInitTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings screens of a logged-in account: rows, logout, permissions, about/log upload, unregister, deep links. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private Application app;

    @Before
    public void login() {
        DevicePlatform.reset();
        app = RuntimeEnvironment.getApplication();
        new FileManagerInitTask().execute(); // the app's SDK start after consent
        // The login callback asserts code 0 itself; idling then lets it run.
        TDAppsdk.login("YOUR_QQ_APP_ID", "openid-1", "token-1", "xiaowei", code -> assertEquals(0, code), "1", false);
        ShadowLooper.idleMainLooper();
        long now = System.currentTimeMillis();
        // The account is saved valid for one day, as screens check LoginUtil.
        LoginUtil.saveAccountInfo(app, new LoginUtil.AccountInfo("openid-1", "token-1", now + 86400000L, "r", 0, now, "", TDAppsdk.getSelfUin()));
        CommonApplication.initDone = true;
    }

    @After
    public void leave() {
        CommonApplication.initDone = false; // a static the next test class would inherit
    }

    /**
     * Depth-first join of every TextView's text, each followed by "|"; views that are neither text
     * nor groups add nothing.
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /**
     * getNextStartedActivity consumes the intent, so each click returns only what it started, or
     * null.
     */
    private Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(a).getNextStartedActivity();
    }

    private <T extends Activity> T open(Class<T> c, Intent i) {
        // Fails early if the click opened another screen; a null intent throws here.
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    @Test
    public void settingsRowsOpenTheirScreensAndStaticPagesShow() {
        AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
        open(AuthorityManagementActivity.class, click(a, R.id.authority_management));
        open(UnregistActivity.class, click(a, R.id.setting_unregister_user));
        Activity web = open(LinkAccountWebActivity.class, click(a, R.id.setting_about_secret));
        // The static page must show the about_secret string.
        assertTrue(texts(web.getWindow().getDecorView()).contains(app.getString(R.string.about_secret)));
        web = open(LinkAccountWebActivity.class, click(a, R.id.setting_privacy_secret));
        assertTrue(texts(web.getWindow().getDecorView()).contains(app.getString(R.string.privacy_secret)));
        Activity info = open(PersonalInformationActivity.class, click(a, R.id.personal_information));
        assertTrue(texts(info.getWindow().getDecorView()).contains(app.getString(R.string.personal_information_text)));
        Activity about = open(AboutActivity.class, click(a, R.id.setting_about_app));
        // The version intro is reached from the about screen, not from account settings.
        Activity intro = open(VersionIntroActivity.class, click(about, R.id.setting_about_version));
        assertTrue(texts(intro.getWindow().getDecorView()).contains("版本介绍"));
    }

    @Test
    public void logoutThroughTheActionSheetReturnsToLoginLoggedOut() {
        // Fetched before logout so their listener fields can be checked after it.
        DeviceEventManager events = DeviceEventManager.getInstance();
        AIItemsRepository feeds = AIItemsRepository.getInstance();
        AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // The exit row opens an action sheet; logout happens only from the sheet's button.
        a.findViewById(R.id.id_exit_ll).performClick();
        ShadowLooper.idleMainLooper();
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, "退出登录", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(2, found.size()); // the row and the sheet's button, added last
        found.get(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(LoginAcitivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // The saved account is invalid and the SDK's uin is 0.
        assertFalse(LoginUtil.getAccountInfo(app).isValid());
        assertEquals(0, TDAppsdk.getSelfUin());
        assertFalse(CommonApplication.initDone);
        // the account's play-state and feed listeners leave the SDK with it
        List<?> playState = ReflectionHelpers.getField(ListenerHelper.getInstance(), "mPlayStateChangeListener");
        // The play-state listener list no longer contains the event manager's listener.
        assertFalse(playState.contains(ReflectionHelpers.getField(events, "playStateListener")));
        List<?> feed = ReflectionHelpers.getField(ListenerHelper.getInstance(), "mFeedMsgListenerList");
        assertFalse(feed.contains(ReflectionHelpers.getField(feeds, "feedMsgListener")));
    }

    @Test
    public void authorityRowsShowGrantsAndOpenTheAppSettings() {
        // Camera and microphone are granted, coarse location denied, giving two enabled rows and
        // one row pointing to settings.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        AuthorityManagementActivity a = Robolectric.buildActivity(AuthorityManagementActivity.class).setup().get();
        assertTrue(texts(a.findViewById(R.id.camera_permission)).contains("已开启"));
        assertTrue(texts(a.findViewById(R.id.mic_permission)).contains("已开启"));
        assertTrue(texts(a.findViewById(R.id.location_permission)).contains("去设置"));
        Intent settings = click(a, R.id.mic_permission);
        // The microphone row opens the app's details page in system settings, for this package.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());
    }

    @Test
    public void aboutShowsVersionAndUinAfterQuickTaps() {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView version = a.findViewById(R.id.id_version_text);
        // The version text starts with the app version before the taps.
        assertTrue(version.getText().toString().startsWith("v1.11.101"));
        for (int i = 0; i < 6; i++) a.findViewById(R.id.id_about_icon).performClick(); // six, as its comment says
        // After the taps the same view shows the uin instead.
        assertEquals(String.valueOf(TDAppsdk.getSelfUin()), version.getText().toString());
    }

    @Test
    public void reportLogUploadsTheZipOrToastsWhenNoLogFile() throws Exception {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Log setup comes after the screen opens; the first report finds no log file and shows a
        // toast.
        new LogInitTask(app.getPackageName()).execute();
        View report = a.findViewById(R.id.id_title_rl_text);
        report.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("该时间段没有日志文件", ShadowToast.getTextOfLatestToast());
        // Writing one line gives the second report a file to upload, stored as one mini file with
        // its URL in logReports.
        QLog.e("AccountScreensTest", "a log line");
        report.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        JSONObject s = DevicePlatform.state();
        assertEquals(1, s.getJSONArray("miniFiles").length());
        assertTrue(s.getJSONArray("logReports").getString(0).startsWith("https://minifile.example/"));
    }

    @Test
    public void unregisterAfterTheCountdownUnbindsCancelsAndEndsLoggedOut() {
        UnregistActivity a = Robolectric.buildActivity(UnregistActivity.class).setup().get();
        // The first click starts a countdown and opens nothing.
        assertNull(click(a, R.id.unregist));
        // Six seconds of looper time end the countdown; the account is still bound.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue(boundToMe() > 0);
        // The second click unbinds, cancels on the platform and goes to login.
        Intent toLogin = click(a, R.id.unregist);
        assertEquals(LoginAcitivity.class.getName(), toLogin.getComponent().getClassName());
        assertEquals(0, boundToMe());
        assertTrue(DevicePlatform.state().optBoolean("cancelled"));
        assertFalse(LoginUtil.getAccountInfo(app).isValid());
        assertEquals(0, TDAppsdk.getSelfUin());
    }

    /**
     * Counts "uin":<self>, in the devices JSON; split with -1 keeps trailing pieces, so pieces
     * minus one is the count, and the comma stops uin 5 matching "uin":51,.
     */
    private static int boundToMe() { // binder entries of this account over all devices
        String me = "\"uin\":" + DevicePlatform.state().optLong("selfUin") + ",";
        return DevicePlatform.state().optJSONArray("devices").toString().split(Pattern.quote(me), -1).length - 1;
    }

    @Test
    public void deepLinksResolveToJumpActivityAndRouteElsewhere() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("xiaowei://xwapp"));
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(JumpActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        link.setClassName(app, JumpActivity.class.getName());
        JumpActivity j = Robolectric.buildActivity(JumpActivity.class, link).setup().get();
        // JumpActivity finishes at once after starting the welcome screen.
        assertTrue(j.isFinishing());
        assertEquals(WelcomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The device link carries the bind URL Base64-encoded without line breaks.
        String qr = Base64.encodeToString("https://xiaowei.tencent.com/device/bind?pid=2000000101&sn=SN00000000000003&token=t".getBytes(), Base64.NO_WRAP);
        link = new Intent(Intent.ACTION_VIEW, Uri.parse("xiaowei://device?data=" + qr)).setClassName(app, JumpActivity.class.getName());
        Robolectric.buildActivity(JumpActivity.class, link).setup();
        assertEquals(DeviceScanActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The device link started exactly one screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aDeviceLinkCutShortOpensNothing() {
        String qr = Base64.encodeToString("https://xiaowei.tencent.com/device/bind?pid=2000000101&sn=SN00000000000003&token=t".getBytes(), Base64.NO_WRAP);
        // Cut to 21 characters, the data no longer decodes to the bind URL.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("xiaowei://device?data=" + qr.substring(0, 21))) // the data lost its end in copying
                .setClassName(app, JumpActivity.class.getName());
        assertTrue(Robolectric.buildActivity(JumpActivity.class, link).setup().get().isFinishing());
        // A cut link still finishes JumpActivity but starts no screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

