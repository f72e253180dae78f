/*
 * Shows a small, centred, untitled activity about an SPP connection, with title and message taken
 * from the launching intent. With the extra "conn" true it offers confirm and cancel buttons.
 * Confirm broadcasts a disconnect notice through XWSdkManager and records the colon-free MAC via
 * SppConnectUtil, retrying once. It then broadcasts action_def_msg_spp_conn with package name and
 * MAC, and closes. Otherwise a single acknowledge button just closes the activity. The static
 * isSppConnDialogShow flag is raised in onCreate and cleared by either button, onPause or
 * onDestroy.
 */
package com.tencent.iot.earphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.iot.R;
import com.tencent.iot.earphone.utils.SppConnectUtil;
import com.tencent.iot.log.XWLog;

import unnamed.XWSdkManager;

public class SppConnActivity extends Activity {

    /**
     * Static, so its value is shared across instances in the process. It stays true from onCreate
     * until a button is pressed or the activity pauses or is destroyed.
     */
    public static boolean isSppConnDialogShow = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSppConnDialogShow = true;
        // requestWindowFeature has to run before setContentView, which throws if the order is
        // reversed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        android.view.Window window = this.getWindow();
        //设置位置
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
        setContentView(R.layout.spp_dialog_temp);

        Intent intent = getIntent();
        // With no intent, the layout stays up with default texts and no click listeners.
        if (intent == null) {
            return;
        }
        // A missing "conn" extra counts as false, giving the single-button informational mode.
        boolean connect = intent.getBooleanExtra("conn", false);

        final String mac = intent.getStringExtra("mac");
        final String title = intent.getStringExtra("title");
        final String message = intent.getStringExtra("message");

        final TextView tTitle = (TextView) findViewById(R.id.dialogTitle_temp);
        final TextView leftButton = (TextView) findViewById(R.id.dialogLeftBtn_temp);
        final TextView rightButton = (TextView) findViewById(R.id.dialogRightBtn_temp);
        final TextView tipTextView = (TextView) findViewById(R.id.dialogText_temp);

        if (connect) {
            rightButton.setText("确定");
            rightButton.setVisibility(View.VISIBLE);
            leftButton.setText("取消");
        } else {
            leftButton.setText("我知道了");
            rightButton.setVisibility(View.GONE);
        }

        tTitle.setText(title);
        tipTextView.setText(message);

        // This button is visible only in connect mode, so this handler runs only there.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("packageName", getPackageName());
                XWSdkManager.sendBroadcast2("notify_spp_disconnect", bundle);
                SppConnActivity.isSppConnDialogShow = false;
                // Strips colons for the file update, so "AA:BB:CC:DD:EE:FF" becomes
                // "AABBCCDDEEFF". The broadcast below still carries the original form.
                String pureMac = mac.replace(":", "");
                boolean result = SppConnectUtil.updateSppConnFile(getPackageName(), pureMac, SppConnActivity.this);
                // 首次更新失败时重试一次
                boolean success = !result ? SppConnectUtil.updateSppConnFile(getPackageName(), pureMac, SppConnActivity.this) : result;
                XWLog.e("SppConnActivity", "update result: " + success);
                Intent n = new Intent("action_def_msg_spp_conn");
                n.putExtra("packageName", getPackageName());
                n.putExtra("mac", mac);
                sendBroadcast(n);
                SppConnActivity.this.finish();
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SppConnActivity.isSppConnDialogShow = false;
                SppConnActivity.this.finish();
            }
        });
    }

    @Override
    protected void onPause() {
        // Clearing here too drops the flag as soon as the dialog leaves the foreground, even if it
        // is never finished.
        super.onPause();
        SppConnActivity.isSppConnDialogShow = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SppConnActivity.isSppConnDialogShow = false;
    }
}
