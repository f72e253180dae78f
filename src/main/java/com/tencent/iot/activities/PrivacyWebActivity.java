/*
 * Displays an agreement page in a web view and, for the privacy page only, a consent row with a
 * checkbox and a next button. The page URL arrives in the "linkurl" intent extra and also picks
 * the action-bar title. Checking the box restyles the next button. Pressing next while checked
 * starts the application's services, returns result code 100 with "agreement" = true, and stores
 * the "updateCode" value from CommonPresenter's privacy data before finishing.
 */
package com.tencent.iot.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.iot.base.BaseActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.view.AdvancedWebView;
import com.tencent.iot.view.CustomActionBar;
import com.tencent.xiaowei.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CommonPresenter;

public class PrivacyWebActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set once any main-frame load fails and never cleared. It then keeps the consent row hidden.
     */
    private boolean pageError;
    private AdvancedWebView webView;
    private String linkUrl;
    private CheckBox agreeCheckBox;
    private TextView agreeText;
    private TextView nextButton;
    private Intent intent;
    private LinearLayout privacyLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_web);

        startScaleDownAnimation();
    }

    @Override
    public void clearContentViews() {
        intent = getIntent();
        // linkUrl is read here and then loaded by startScaleDownAnimation, so this method must run
        // before that one does.
        linkUrl = intent.getStringExtra("linkurl");
        setActionBarLeftImage(R.drawable.ic_back_search, String.format("#%06X", (0xFFFFFF & 0)));
        // The title is chosen by exact URL match. Any other URL leaves the title unset.
        if ("https://agreements.example/discovery/music/agreement/privacy-cloud".equals(linkUrl)) {
            setActionBarTitle(getString(R.string.about_secret), String.format("#%06X", (0xFFFFFF & 0)));
        } else if ("https://service.example/app-service-agreement".equals(linkUrl)) {
            setActionBarTitle(getString(R.string.privacy_secret), String.format("#%06X", (0xFFFFFF & 0)));
        }
        setActionBarLeftClickListener(new CustomActionBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }
        });
    }

    private void startScaleDownAnimation() {
        webView = (AdvancedWebView) findViewById(R.id.web_view);
        agreeCheckBox = (CheckBox) findViewById(R.id.choose_image);
        agreeText = (TextView) findViewById(R.id.read_agree_privacy_tv);
        privacyLayout = (LinearLayout) findViewById(R.id.read_user_privacy_linear);
        nextButton = (TextView) findViewById(R.id.next);
        privacyLayout.setOnClickListener(this);
        agreeCheckBox.setOnClickListener(this);
        agreeText.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        webView.loadUrl(linkUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The consent row appears only for an exact match of the privacy URL with no load
                // error so far. pageError is never reset, so one failed main-frame load keeps the
                // row hidden for this activity.
                if (!pageError && "https://agreements.example/discovery/music/agreement/privacy-cloud".
                        equals(url)) {
                    privacyLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    pageError = true;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
                // Cancelling refuses any page with a certificate error. That page then does not
                // load, and the consent row does not appear for it.
                handler.cancel();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.choose_image:
                // The handler runs after the click has toggled the box, so isChecked reflects the
                // new state. Checked gives a blue label and a black button; unchecked gives a grey
                // label and a grey button.
                if (agreeCheckBox.isChecked()) {
                    agreeText.setTextColor(Color.parseColor("#0A7FF6"));
                    nextButton.setBackground(getDrawable(R.drawable.black_bg_button));
                } else {
                    agreeText.setTextColor(Color.parseColor("#999999"));
                    nextButton.setBackground(getDrawable(R.drawable.gray_bg_button));
                }
                break;

            case R.id.next:
                // Next does nothing until the box is checked.
                if (agreeCheckBox.isChecked()) {
                    submitAgreement(true);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Finishing without setResult gives the caller RESULT_CANCELED, which is how declining is
        // reported.
        finish();
    }

    private void submitAgreement(boolean boo) {
        CommonApplication.application.initServices();
        Intent intent = new Intent();
        intent.putExtra("agreement", boo);
        // The caller receives result code 100 and reads the "agreement" extra from the intent.
        setResult(100, intent);
        startScaleUpAnimation();
        finish();
    }

    private void startScaleUpAnimation() {
        // optInt gives 0 when "updateCode" is absent. If the privacy data is not valid JSON, the
        // exception is only printed and the version code is left unchanged.
        String privacyData = CommonPresenter.getInstance().getPrivacyData();
        try {
            JSONObject jsonObject = new JSONObject(privacyData);
            int versionCode = jsonObject.optInt("updateCode");
            CommonPresenter.getInstance().setVersionCode(versionCode);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }
}
