/*
 * Shows a bind timeout or failure screen. The failure type arrives as a serializable extra under
 * BindStrings.bindTimeOutOrFailTypeKey, and the presenter maps it to a BindTimeOutOrFailData that
 * supplies the title, description, button text and enter-AP text. The button goes to the class
 * that data names, or just closes; the bottom rule link goes to the prepare screen. Both pass the
 * "ApConfigInBLE" flag to presenter.setVerbose first.
 */
package com.tencent.bind.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.tencent.bind.model.BindBaseModel;
import com.tencent.iot.view.CustomActionBar;
import com.tencent.xiaowei.R;

import unnamed.BindStrings;
import unnamed.BindTimeOutOrFailData;

public class DeviceBindConTimeOutAc extends BindBaseActivity {

    private BindTimeOutOrFailData timeOutInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addLayoutView(R.layout.device_bindcon_timeout, BindLayoutMode.CENTER);
        setupListeners();
    }

    @Override
    protected void onBindButtonClicked() {
        // With no failure data the button does nothing; with data but no target class it only
        // closes the screen.
        if (timeOutInfo != null) {
            final Class cls = timeOutInfo.getBtnClickIntentCls();
            if (cls != null) {
                if (timeOutInfo.getExtras() != null) {
                    // The button reads getExtras while the rule link reads getIntentExtras, two
                    // separate bundles; a missing key gives false.
                    boolean apConfigInBle = timeOutInfo.getExtras().getBoolean("ApConfigInBLE", false);
                    presenter.setVerbose(apConfigInBle);
                }
                startActivity(new Intent(DeviceBindConTimeOutAc.this, cls));
                finish();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onBottomRuleClicked() {
        // Without intent extras, tapping the rule link does nothing.
        if (timeOutInfo.getIntentExtras() != null) {
            boolean apConfigInBle = timeOutInfo.getIntentExtras().getBoolean("ApConfigInBLE", false);
            presenter.setVerbose(apConfigInBle);
            startActivity(new Intent(DeviceBindConTimeOutAc.this, DeviceBindPrepareRemaindAC.class));
            finish();
        }
    }

    private void setupListeners() {
        if (presenter == null || getIntent() == null) {
            return;
        }
        presenter.attachListener(this, false);
        // A missing extra gives a null type, which is passed as-is to getFailInfo.
        BindBaseModel.BindTimeOutOrFailType type = (BindBaseModel.BindTimeOutOrFailType) getIntent().getSerializableExtra(BindStrings.bindTimeOutOrFailTypeKey);
        timeOutInfo = presenter.getFailInfo(type);

        if (timeOutInfo != null) {
            setBindTitle(timeOutInfo.getTitle());
            setDes(timeOutInfo.getDesc());
            setButtonText(timeOutInfo.getBtnText());
            setBottomRuleText(timeOutInfo.getEnterApTxt());
        }
    }

    @Override
    public void clearContentViews() {
        setActionBarBgColor(String.format("#%06X", (0xFFFFFF & Color.WHITE)));
        // The right action bar text closes the screen without starting another.
        setActionBarRightText("关闭");
        setActionBarRightClickListener(new CustomActionBar.OnRightClickListener() {
            @Override
            public void onRightClick(View v) {
                finish();
            }
        });
    }

}
