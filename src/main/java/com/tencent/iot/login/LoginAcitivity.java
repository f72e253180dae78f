/*
 * Runs the login screen and hands all login work to the LoginPresenterImpl singleton, held as an
 * ActivityHook, with this activity registered as its UiCallback. onCreate builds the views and the
 * privacy text, then asks the controller to log in with a stored account. The two bind buttons
 * start loginWithQQ or loginWithWX. While the tip layout is visible, the privacy checkbox must be
 * ticked first. The controller answers through the UiCallback methods: failure dialogs, loading
 * state, a toast, and moving on to MainActivity. Permission and activity results are forwarded
 * back to it.
 */
package com.tencent.iot.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.device.QLog;
import com.tencent.iot.activities.LinkAccountWebActivity;
import com.tencent.iot.activities.MainActivity;
import com.tencent.iot.activities.WelcomeActivity;
import com.tencent.iot.base.BaseActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.xiaowei.R;

import unnamed.ActivityHook;
import unnamed.ActivityStackUtil;
import unnamed.LoginPresenterImpl;
import unnamed.LoginResult;
import unnamed.PrivacyPermissionDialog;
import unnamed.PrivacyUpdateDialog;
import unnamed.UiCallback;

public class LoginAcitivity extends BaseActivity implements View.OnClickListener, UiCallback {
    /**
     * Created in onCreate and set to null in onDestroy. onRetry checks for null, so it posts
     * nothing once the activity is destroyed.
     */
    Handler handler;

    // QQ绑定
    private LinearLayout qqBindButton;
    // 微信绑定
    private LinearLayout weixinBindButton;
    // 协议层
    private LinearLayout tipLayout;
    // 是否已阅读隐私复选框
    private CheckBox isReadCheckBox;
    // 隐私协议文本
    private TextView privacyTextView;
    // 登录控制器
    private ActivityHook loginController;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QLog.e("LoginActivity", 2, "onCreate");
        setContentView(R.layout.activity_login);
        initViews();
        setupPrivacyText();
        handler = new Handler();
        loginController = LoginPresenterImpl.getInstance();
        // The callback is registered before loginWithStoredAccount so that any result from that
        // call reaches this activity.
        loginController.setCallback(this);
        // When WelcomeActivity.launchFlag is set, the failure dialog appears at once via
        // onDataLoaded(null), showing the generic network message. The stored-account login below
        // still runs either way.
        if (WelcomeActivity.launchFlag)
            onDataLoaded(null);

        loginController.loginWithStoredAccount(this);
    }

    /**
     * Builds "已阅读并同意" followed by two link spans. Each span opens LinkAccountWebActivity with its
     * own page passed in the "linkurl" extra.
     */
    private void setupPrivacyText() {
        String clickLink = getString(R.string.msg_agreement_user_privacy);
        String clickLink2 = getString(R.string.msg_agreement_privacy_protect);
        SpannableString spantext1 = new SpannableString(clickLink);
        SpannableString spantext2 = new SpannableString(clickLink2);
        ClickableSpan clicklistener1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                //用户协议
                Intent intent = new Intent(LoginAcitivity.this, LinkAccountWebActivity.class);
                intent.putExtra("linkurl", "https://agreement.example/app-service-agreement");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                //没有下划线
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan clicklistener2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                //隐私协议
                Intent intent = new Intent(LoginAcitivity.this, LinkAccountWebActivity.class);
                intent.putExtra("linkurl", "https://privacy.example/discovery/music/agreement/privacy-cloud");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                //没有下划线
                ds.setUnderlineText(false);
            }
        };
        spantext1.setSpan(clicklistener1, 0, clickLink.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spantext1.setSpan(new ForegroundColorSpan(Color.parseColor("#4A90E2")), 0, clickLink.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spantext2.setSpan(clicklistener2, 0, clickLink2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spantext2.setSpan(new ForegroundColorSpan(Color.parseColor("#4A90E2")), 0, clickLink2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        privacyTextView.append("已阅读并同意");
        privacyTextView.append(spantext1);
        privacyTextView.append(spantext2);
        // Needed for the ClickableSpan onClick handlers to fire on tap.
        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        privacyTextView.setLongClickable(false);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        QLog.e("LoginActivity", 2, "onNewIntent");
        }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler = null;
        }
        // The shared controller is told to pause when this activity is destroyed, because it
        // outlives the activity as a singleton.
        loginController.onPause();
        }

    @Override
    public void onBackPressed() {
        // ActivityStackUtil gets the first chance to handle back. Only when it returns false does
        // the code send the user to the home screen. The login activity is not finished, so it
        // stays in its task.
        if (ActivityStackUtil.handleBackPressed(this)) {
            return;
        }
        // 返回桌面
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }

    private void initViews() {
        qqBindButton = (LinearLayout) findViewById(R.id.btn_goto_qq_bind);
        weixinBindButton = (LinearLayout) findViewById(R.id.btn_goto_weixin_bind);
        tipLayout = findViewById(R.id.tip_ll);
        isReadCheckBox = findViewById(R.id.is_read_cb);
        privacyTextView = findViewById(R.id.privacy_tv);
        qqBindButton.setOnClickListener(this);
        weixinBindButton.setOnClickListener(this);
        tipLayout.setOnClickListener(this);
    }

    /**
     * Clears WelcomeActivity.launchFlag so a later LoginAcitivity does not show the failure dialog
     * on creation. It then opens MainActivity and finishes this screen.
     */
    @Override
    public void startScaleDownAnimation() {
        QLog.e("LoginActivity", 2, "gotoMain");
        WelcomeActivity.launchFlag = false;
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the controller can continue any login step that was waiting on a permission
        // request.
        loginController.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the controller, including request code 100 from AgreementActivity.
        // This activity does not inspect results itself.
        loginController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_goto_qq_bind:
                // A GONE tip layout means no consent check happens on this screen, so login starts
                // directly. Otherwise an unchecked box shows the permission dialog instead of
                // logging in.
                if (tipLayout.getVisibility() == View.GONE) {
                    loginController.loginWithQQ(this);
                } else {
                    if (!isReadCheckBox.isChecked()) {
                        PrivacyPermissionDialog.showPrivacyPermissionDialog(this);
                    } else {
                        loginController.loginWithQQ(this);
                    }
                }
                break;
            case R.id.btn_goto_weixin_bind:
                if (tipLayout.getVisibility() == View.GONE) {
                    loginController.loginWithWX(this);
                } else {
                    if (!isReadCheckBox.isChecked()) {
                        PrivacyPermissionDialog.showPrivacyPermissionDialog(this);
                    } else {
                        loginController.loginWithWX(this);
                    }
                }
                break;
        }
    }

    @Override
    public void clearContentViews() {
        hideActionBar();
    }

    @Override
    public void onDataLoaded(LoginResult loginResult) {
        // Logs are flushed before the dialog so the failure is recorded on disk.
        QLog.forceFlushUlsLogToFile();
        String message = "网络连接失败，请重试";
        // Only a message equal to the iot_login_fail string switches to the text with the error
        // code. For example, errorCode 5 gives "登录失败，请重试（错误码5）". A null result, an empty message
        // or any other message keeps the network text.
        if (loginResult != null && !TextUtils.isEmpty(loginResult.message)) {
            if (loginResult.message.equals(CommonApplication.getAppContext().getResources().getString(R.string.iot_login_fail))) {
                message = String.format("登录失败，请重试（错误码%s）", loginResult.errorCode);
            }
        }
        // The listener does nothing, so OK only dismisses the dialog.
        showOkDialog("登录失败", message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
    }

    @Override
    public void onProviderResult(String title, String msg, boolean doFinish) {
        showConfirmDialog(title, msg, doFinish);
    }

    @Override
    public void onStatus(String status, boolean isWaiting) {
        showLoading(status, isWaiting);
    }

    @Override
    public void startScaleUpAnimation() {
        // Only dismisses the loading dialog.
        dismissLoadingDialog();
    }

    @Override
    public void showKickOutDialog(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        // false hides the tip layout, which lifts the checkbox requirement in onClick, and opens
        // AgreementActivity through onCancel. true shows the tip layout and makes the checkbox
        // required again.
        if (!loading) {
            tipLayout.setVisibility(View.GONE);
            onCancel();
        } else
            tipLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCancel() {
        // Uses request code 100. The result comes back through onActivityResult and goes straight
        // to the controller.
        Intent intent = new Intent(this, AgreementActivity.class);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onRetry() {
        // A null handler means onDestroy has already run, so no dialog is posted.
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Visibility is checked when the Runnable runs rather than when it is posted,
                // because onLoadingChanged may have hidden the tip layout in between.
                if (tipLayout.getVisibility() != View.VISIBLE) {
                    return;
                }
                Log.d("UpdatePrivacyManager", "弹窗----");
                PrivacyUpdateDialog.showPrivacyDialog(LoginAcitivity.this);
                }
        });
        }

}
