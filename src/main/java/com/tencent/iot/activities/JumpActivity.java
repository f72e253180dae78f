/*
 * Entry point for incoming link intents. It narrows the received intent, logs its URI parts,
 * stores it in the static pendingIntent and forwards it, then finishes at once with the action bar
 * hidden. When CommonApplication.initDone is set, the intent goes to ActivityLauncher; otherwise
 * WelcomeActivity is started with only the intent's extras.
 */
package com.tencent.iot.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.tencent.device.QLog;
import com.tencent.iot.base.BaseActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.xiaowei.R;

import unnamed.ActivityLauncher;

public class JumpActivity extends BaseActivity {

    /**
     * Public and static, so the stripped intent outlives this activity's finish().
     */
    public static Intent pendingIntent;

    private String logTag = "JumpActivity";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jump);

        Intent intent = this.getIntent();
        if (intent == null) {
            finish();
        } else {
            // 清除组件和选择器，只保留可浏览的隐式跳转
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clears the four URI-grant flags, so the forwarded intent passes on no read, write,
            // persistable or prefix grants.
            intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            // With component and selector set to null, resolution depends only on action, data and
            // categories.
            intent.setComponent(null);
            intent.setSelector(null);
            QLog.e(logTag, "scheme:" + intent.getScheme());
            //打印uri的各个部分
            Uri uri = intent.getData();
            QLog.e(logTag, "uri:" + uri);
            if (uri != null) {
                Log.e(logTag, "scheme: " + uri.getScheme());
                Log.e(logTag, "host: " + uri.getHost());
                Log.e(logTag, "port: " + uri.getPort());
                Log.e(logTag, "path: " + uri.getPath());
                Log.e(logTag, "queryString: " + uri.getQuery());
                Log.e(logTag, "queryParameter: " + uri.getQueryParameter("key"));
            }

            // 保存打开信息
            pendingIntent = intent;
            // Either branch is followed by finish(), so this activity never stays on screen.
            if(CommonApplication.initDone) {
                jumpToForward(this, intent);
            } else {
                jumpToLogin(intent);
            }
            finish();
        }
    }

    @Override
    public void clearContentViews() {
        hideActionBar();
    }

    private void jumpToLogin(Intent intent) {
        Log.e(logTag, "jumpToLogin");
        Intent jumpIntent = new Intent(this, WelcomeActivity.class);
        // putExtras copies extras only, so the data URI and action reach the welcome screen only
        // through pendingIntent.
        jumpIntent.putExtras(intent);
        startActivity(jumpIntent);
    }

    private void jumpToForward(Context context, Intent intent) {
        Log.e(logTag, "jumpToForward");
        ActivityLauncher.launch(context, intent);
    }
}
