/*
 * Shows a static personal-information layout with a black back icon and title. The two helper
 * methods called from onCreate have empty bodies, so the activity does nothing beyond layout and
 * navigation.
 */
package com.tencent.iot.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.tencent.iot.base.BaseActivity;
import com.tencent.iot.view.CustomActionBar;
import com.tencent.xiaowei.R;

public class PersonalInformationActivity extends BaseActivity {

    @Override
    public void clearContentViews() {
        // The colour expression evaluates to "#000000", so the icon and title are black. Tapping
        // the back icon finishes the activity.
        setActionBarLeftImage(R.drawable.ic_back_search, String.format("#%06X", (0xFFFFFF & 0)));
        setActionBarTitle("个人信息", String.format("#%06X", (0xFFFFFF & 0)));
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
        setContentView(R.layout.activity_personal_information);
        startScaleUpAnimation();
        startScaleDownAnimation();
    }

    private void startScaleDownAnimation() {

    }

    private void startScaleUpAnimation() {

    }
}
