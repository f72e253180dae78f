package com.tencent.xiaowei.qqmusicapi;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.device.QLog;

/**
 * 音乐App认证(xiaoweiqqmusic://)和登录(xiaowei://xiaowei.virtualspeaker)完成后跳回的页面：
 * 把结果交给QQMusicClient，成功时执行排队的请求。需与QQMusicClient在同一进程
 */
public class QQMusicCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent() == null ? null : getIntent().getData();
        QLog.d("QQMusicCallbackActivity", "callback uri: " + uri);
        if (uri != null) {
            // 回跳参数里的 ret/code 非0表示失败，没有结果参数时按成功处理
            String ret = uri.isHierarchical() ? uri.getQueryParameter("ret") : null;
            if (ret == null && uri.isHierarchical()) {
                ret = uri.getQueryParameter("code");
            }
            QQMusicClient.getInstance().verifyEnd(ret == null || "0".equals(ret));
        }
        finish();
    }
}
