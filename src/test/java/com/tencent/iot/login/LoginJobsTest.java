package com.tencent.iot.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.tencent.device.shadows.DevicePlatform;
import com.tencent.iot.activities.MainActivity;
import com.tencent.iot.activities.WelcomeActivity;
import com.tencent.xiaowei.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import unnamed.CommonPresenter;
import unnamed.LoginPresenterImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login jobs from the start: QQ and WeChat login, returning user, cancel, token upkeep, kick-out. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @Before
    public void newUserAfterConsent() {
        DevicePlatform.reset();
        LoginPresenterImpl.clearInstance();
        CommonPresenter.getInstance().setAgreementDone(true);
    }

    private static Intent next() {
        ShadowLooper.idleMainLooper();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertOpens(Class<? extends Activity> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private LoginAcitivity openLogin() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent toLogin = next();
        assertOpens(LoginAcitivity.class, toLogin);
        LoginAcitivity login = Robolectric.buildActivity(LoginAcitivity.class, toLogin).setup().get();
        ((CheckBox) login.findViewById(R.id.is_read_cb)).setChecked(true);
        return login;
    }

    private void landsOnMainAndReturnsThere(LoginAcitivity login) {
        Intent toMain = next();
        assertOpens(MainActivity.class, toMain);
        assertTrue(login.isFinishing());
        Robolectric.buildActivity(MainActivity.class, toMain).setup();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertOpens(MainActivity.class, next());
    }

    @Test
    public void qqLoginOpensMainAndIsRemembered() {
        LoginAcitivity login = openLogin();
        login.findViewById(R.id.btn_goto_qq_bind).performClick();
        landsOnMainAndReturnsThere(login);
    }
}
