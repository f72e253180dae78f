/*
 * Walks the first-run consent chain under Robolectric. WelcomeActivity starts LoginAcitivity,
 * which starts AgreementActivity for a result, and agreeing starts PrivacyWebActivity. Each result
 * is handed back by hand with receiveResult, innermost first, and CommonPresenter's agreement flag
 * is checked before and after.
 */
package com.tencent.iot.login;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.tencent.iot.activities.PrivacyWebActivity;
import com.tencent.iot.activities.WelcomeActivity;
import com.tencent.xiaowei.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import unnamed.CommonPresenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new user opens the app: welcome, login, agreement, privacy page, consent stored. */
@RunWith(RobolectricTestRunner.class)
public class ConsentPathTest {

    /**
     * Builds the welcome screen only to capture the start it makes, and fails unless that start
     * targets the login screen.
     */
    private LoginAcitivity openLogin() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent toLogin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginAcitivity.class.getName(), toLogin.getComponent().getClassName());
        return Robolectric.buildActivity(LoginAcitivity.class, toLogin).setup().get();
    }

    @Test
    public void agreeingOnThePrivacyPageStoresTheConsent() {
        LoginAcitivity login = openLogin();
        // Right after setup, login has already opened the agreement with request code 100, and
        // consent is not yet stored.
        ShadowActivity.IntentForResult toAgreement = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(AgreementActivity.class.getName(), toAgreement.intent.getComponent().getClassName());
        assertEquals(100, toAgreement.requestCode);
        assertFalse(CommonPresenter.getInstance().isAgreementDone());

        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, toAgreement.intent).setup().get();
        agreement.findViewById(R.id.agree_btn).performClick();
        ShadowActivity.IntentForResult toPrivacy = shadowOf(agreement).getNextStartedActivityForResult();
        assertEquals(PrivacyWebActivity.class.getName(), toPrivacy.intent.getComponent().getClassName());

        PrivacyWebActivity privacy = Robolectric.buildActivity(PrivacyWebActivity.class, toPrivacy.intent).setup().get();
        WebView web = privacy.findViewById(R.id.web_view);
        // onPageFinished is called by hand with the page's own linkurl. After that call, the
        // read-confirmation row must be visible.
        shadowOf(web).getWebViewClient().onPageFinished(web, toPrivacy.intent.getStringExtra("linkurl"));
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.read_user_privacy_linear).getVisibility());
        // Ticking the read box and pressing next finishes the privacy page with result code 100.
        privacy.findViewById(R.id.choose_image).performClick();
        privacy.findViewById(R.id.next).performClick();
        assertTrue(privacy.isFinishing());
        assertEquals(100, shadowOf(privacy).getResultCode());

        // Results travel back innermost first: privacy to agreement, which then finishes, and
        // agreement's result to login, which stores the consent.
        shadowOf(agreement).receiveResult(toPrivacy.intent, 100, shadowOf(privacy).getResultIntent());
        assertTrue(agreement.isFinishing());
        shadowOf(login).receiveResult(toAgreement.intent, 100, shadowOf(agreement).getResultIntent());
        assertTrue(CommonPresenter.getInstance().isAgreementDone());
    }

    @Test
    public void closingTheAgreementLeavesTheConsentUnstored() {
        LoginAcitivity login = openLogin();
        ShadowActivity.IntentForResult toAgreement = shadowOf(login).getNextStartedActivityForResult();
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, toAgreement.intent).setup().get();
        // The close button finishes the agreement. Whatever result it leaves, passing it to login
        // must not store consent.
        agreement.findViewById(R.id.close_btn).performClick();
        assertTrue(agreement.isFinishing());
        shadowOf(login).receiveResult(toAgreement.intent, shadowOf(agreement).getResultCode(), shadowOf(agreement).getResultIntent());
        assertFalse(CommonPresenter.getInstance().isAgreementDone());
    }
}
