/*
 * Shows the version introduction layout under an action bar with a black back icon and title;
 * tapping the back icon closes the screen.
 */
package com.tencent.iot.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.tencent.iot.base.BaseActivity;
import com.tencent.iot.view.CustomActionBar;
import com.tencent.xiaowei.R;

public class VersionIntroActivity extends BaseActivity {

    @Override
    public void clearContentViews() {
        // Formatting 0 as "#%06X" gives "#000000", so the icon and title are black.
        setActionBarLeftImage(R.drawable.ic_back_search, String.format("#%06X", 0));
        setActionBarTitle("版本介绍", String.format("#%06X", 0));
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
        // No views are wired up; the layout alone supplies the content.
        setContentView(R.layout.activity_version_intro);
    }

}
