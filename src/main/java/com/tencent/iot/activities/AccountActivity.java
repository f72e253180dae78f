/*
 * Shows the settings screen: its rows open personal info, authority management, about, unregister
 * and two agreement web pages, and an exit row confirms before logging out. onCreate inflates the
 * layout, then startScaleUpAnimation loads the row views into fields and startScaleDownAnimation
 * attaches listeners to them, so that order is required. The exit row opens an ActionSheet with
 * this activity as its listener, and onActionSheetItemClick performs the logout.
 */
package com.tencent.iot.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.iot.base.BaseActivity;
import com.tencent.iot.login.LoginAcitivity;
import com.tencent.iot.view.CustomActionBar;
import com.tencent.iot.view.SettingItemView;
import com.tencent.iot.view.ui.ActionSheet;
import com.tencent.xiaowei.R;
import com.tencent.xiaowei.virtualspeaker.VirSpeakerIPCUtil;

import unnamed.CommonPresenter;

public class AccountActivity extends BaseActivity implements ActionSheet.ActionSheetListener{

    private SettingItemView personalInfoItem;//个人信息
    private SettingItemView authorityItem;//授权管理
    private SettingItemView aboutItem;//关于

    private SettingItemView privacyItem;//隐私协议
    private SettingItemView unregisterItem;//注销账号
    private SettingItemView serviceAgreementItem;//服务协议
    private RelativeLayout exitLayout;//退出登录

    @Override
    public void clearContentViews() {
        // Masking Color.BLACK with 0xFFFFFF gives 0, formatted as #000000 for the back image and
        // title colour arguments.
        setActionBarLeftImage(R.drawable.ic_back_search, String.format("#%06X", 0xFFFFFF & Color.BLACK));
        setActionBarTitle("设置", String.format("#%06X", 0xFFFFFF & Color.BLACK));

        setActionBarLeftClickListener(new CustomActionBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account);
        startScaleUpAnimation();
        startScaleDownAnimation();
    }

    /**
     * Attaches one click listener per row; each field used here must already be set by
     * startScaleUpAnimation, or the call fails on null.
     */
    private void startScaleDownAnimation() {
        personalInfoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountActivity.this, PersonalInformationActivity.class);
                startActivity(intent);
            }
        });

        authorityItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountActivity.this, AuthorityManagementActivity.class);
                startActivity(intent);
            }
        });

        aboutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });

        // Both agreement rows open LinkAccountWebActivity with the page address passed in the
        // linkurl extra.
        privacyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String url = "https://discovery.example/discovery/music/agreement/privacy-cloud";

                Intent intent = new Intent(AccountActivity.this, LinkAccountWebActivity.class);
                intent.putExtra("linkurl", url);
                startActivity(intent);
            }
        });

        unregisterItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountActivity.this, UnregistActivity.class);
                startActivity(intent);
            }
        });

        serviceAgreementItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String url = "https://service.example/app-service-agreement";

                Intent intent = new Intent(AccountActivity.this, LinkAccountWebActivity.class);
                intent.putExtra("linkurl", url);
                startActivity(intent);
            }
        });


        exitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity theme switches to the exit action-sheet style before the sheet is
                // built.
                setTheme(R.style.ActionSheetStyleExit);

                // The two other-button titles take indexes 0 and 1. Index 0 is a tip line, made
                // unclickable by setTipIndex(0) and setTipClickable(false), and index 1 is the
                // logout button that onActionSheetItemClick checks for. Cancel and an outside
                // touch close the sheet.
                ActionSheet.createBuilder(AccountActivity.this, getSupportFragmentManager()).setCancelButtonTitle("取消").setOtherButtonTitles("退出后不会删除任何历史数据", "退出登录").setTipClickable(false).setWarningStyle(true)
                        .setTipIndex(0).setCancelableOnTouchOutside(true).setListener(AccountActivity.this).show();
            }
        });
    }

    /**
     * Looks up each row view by id; note that the privacy row is R.id.setting_about_secret and the
     * service agreement row is R.id.setting_privacy_secret.
     */
    private void startScaleUpAnimation() {
        personalInfoItem = (SettingItemView) findViewById(R.id.personal_information);
        authorityItem = (SettingItemView) findViewById(R.id.authority_management);
        aboutItem = (SettingItemView) findViewById(R.id.setting_about_app);

        privacyItem = (SettingItemView) findViewById(R.id.setting_about_secret);
        serviceAgreementItem = (SettingItemView) findViewById(R.id.setting_privacy_secret);
        unregisterItem = (SettingItemView) findViewById(R.id.setting_unregister_user);

        exitLayout = (RelativeLayout) findViewById(R.id.id_exit_ll);

    }

    @Override
    public void onActionSheetItemClick(ActionSheet actionSheet, int index) {
        // Only index 1 logs out. The virtual speaker process is stopped first, then the session is
        // ended, and then the login screen is started and this screen finished so it leaves the
        // back stack.
        if (index == 1) {
            VirSpeakerIPCUtil.getInstance().killVirSpeakerProc();
            CommonPresenter.getInstance().logout();

            Intent intent = new Intent(AccountActivity.this, LoginAcitivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Dismissal, cancelled or not, needs no handling here.
     */
    @Override
    public void onActionSheetDismiss(ActionSheet actionSheet, boolean isCanceled) {
    }
};
