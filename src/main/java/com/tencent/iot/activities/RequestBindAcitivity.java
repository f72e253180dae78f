/*
 * Sends an authorization request for a device and shows the outcome as a line of text. The device
 * number and token arrive as the "din" and "token2" intent extras and are passed to TDAppsdk
 * together with the constant 2. A result of 0 shows that authorization was requested; any other
 * result shows that the device is already bound.
 */
package com.tencent.iot.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.iot.R;
import com.tencent.iot.base.BaseActivity;
import com.tencent.iot.view.CustomActionBar;

public class RequestBindAcitivity extends BaseActivity {

    private TextView statusText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_bind);
        // The text view must be bound before the request starts because the callback writes to it.
        startScaleDownAnimation();
        startScaleUpAnimation();
    }

    private void startScaleDownAnimation() {
        statusText = (TextView) findViewById(R.id.text);
    }

    private void startScaleUpAnimation() {
        Intent intent = getIntent();
        // "din" must hold a decimal number. Long.parseLong throws NumberFormatException if the
        // extra is missing or not numeric.
        String din = intent.getStringExtra("din");
        String token2 = intent.getStringExtra("token2");
        TDAppsdk.authReqeustByDin(Long.parseLong(din), token2, 2, new TDAppsdk.IAuthRequestResultCallback() {
            @Override
            public void authRequestResult(long deviceDin, int result, String message) {
                if (result == 0) {
                    statusText.setText("已经申请授权");
                } else {
                    statusText.setText("已经绑定成功");
                }
            }
        });
    }

    @Override
    public void clearContentViews() {
        // The drawable is fully qualified because the imported R belongs to com.tencent.iot, not
        // com.tencent.xiaowei.
        setActionBarLeftImage(com.tencent.xiaowei.R.drawable.ic_back_search, String.format("#%06X", (0xFFFFFF & 0)));
        setActionBarLeftClickListener(new CustomActionBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }
        });
        setActionBarTitle("绑定申请", String.format("#%06X", (0xFFFFFF & 0)));
    }
}
