/*
 * Shows an agreement screen whose message ends with a tappable link that opens PrivacyWebActivity.
 * It also has close, agree and disagree buttons. Agree opens PrivacyWebActivity for result under
 * request code 100. When that returns an Intent whose "agreement" extra is true, this activity
 * finishes with agreement true. Back finishes with agreement false. Close and disagree finish
 * without setting any result.
 */
package com.tencent.iot.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.tencent.iot.activities.PrivacyWebActivity;
import com.tencent.xiaowei.R;

import unnamed.StatusBarUtil;

public class AgreementActivity extends Activity implements View.OnClickListener {

    /**
     * Read from the launching Intent's "isQQLogin" extra, and false when the extra is absent.
     */
    private boolean isQQLogin;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);

        // If reading the extra throws, finish() is called, but the rest of onCreate still runs in
        // this same call.
        try {
            isQQLogin = getIntent().getBooleanExtra("isQQLogin", false);
        } catch (Exception e) {
            finish();
        }

        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#ff000000"));

        setupAgreementText();

        findViewById(R.id.close_btn).setOnClickListener(this);
        findViewById(R.id.agree_btn).setOnClickListener(this);
        findViewById(R.id.dissagree_btn).setOnClickListener(this);
    }

    private void setupAgreementText() {
        TextView agreeMsg = (TextView) findViewById(R.id.agreement_msg);
        String clickLink = getString(R.string.msg_agreement_link1);
        SpannableString spantext1 = new SpannableString(clickLink);
        ClickableSpan clicklistener = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(AgreementActivity.this, PrivacyWebActivity.class);
                intent.putExtra("linkurl", "https://service.example/app-service-agreement");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                //没有下划线
                ds.setUnderlineText(false);
            }

        };

        // Both spans cover the whole link string, so the entire appended text is tinted and
        // tappable. SPAN_EXCLUSIVE_INCLUSIVE extends the spans over any text inserted right after
        // them.
        spantext1.setSpan(clicklistener, 0, clickLink.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spantext1.setSpan(new ForegroundColorSpan(Color.parseColor("#4A90E2")), 0, clickLink.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        agreeMsg.append("完整内容请阅读");
        agreeMsg.append(spantext1);
        // Without LinkMovementMethod the TextView does not pass touches to ClickableSpan, so the
        // link would not respond. Disabling long click stops a long press from being taken as
        // something else.
        agreeMsg.setMovementMethod(LinkMovementMethod.getInstance());
        agreeMsg.setLongClickable(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_btn:
                finish();
                break;
            case R.id.agree_btn:
                Intent intent = new Intent(AgreementActivity.this, PrivacyWebActivity.class);
                intent.putExtra("linkurl", "https://agreements.example/discovery/music/agreement/privacy-cloud");

                // Request code 100 is the one onActivityResult matches. The web page is expected
                // to return an "agreement" boolean.
                startActivityForResult(intent, 100);
                break;
            case R.id.dissagree_btn:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is the only path that reports an explicit refusal. Close and disagree just finish,
        // so the caller gets RESULT_CANCELED with no data.
        finishWithResult(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100) {
            // Null data, or an extra that is false or missing, leaves this screen open so the user
            // can choose again.
            if (null != data && data.getBooleanExtra("agreement", false)) {
                finishWithResult(true);
            }
        }
    }

    /**
     * The result code is always 100 rather than RESULT_OK, so callers must read the "agreement"
     * extra to tell agree from refuse.
     */
    private void finishWithResult(boolean isAgree) {
        Intent intent = new Intent();
        intent.putExtra("agreement", isAgree);
        setResult(100, intent);
        finish();
    }
}
