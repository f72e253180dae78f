/*
 * Once started, listens for screen on/off and the account.out action on the application context.
 * It re-reads the login state on screen off and stops itself when the account-out broadcast
 * arrives.
 */
package com.tencent.iot.keeplive;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.tencent.device.QLog;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.utils.LoginUtil;

/**
 * 屏幕保活处理
 */
public class ScreenLiveService extends Service {
    private ScreenReceiver screenReceiver;

    public static void start(Context context) {
        Intent intent = new Intent(context, ScreenLiveService.class);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (screenReceiver == null) {
            screenReceiver = new ScreenReceiver();
            IntentFilter screenFilter = new IntentFilter();
            // Screen on/off broadcasts are delivered only to receivers registered at run time, so
            // they are registered here rather than in the manifest.
            screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
            screenFilter.addAction(Intent.ACTION_SCREEN_ON);
            screenFilter.addAction("com.tencent.xiaowei.account.out");
            CommonApplication.application.registerReceiver(screenReceiver, screenFilter);
        }

        // START_REDELIVER_INTENT has the system restart the service after it is killed and deliver
        // the last intent again.
        return START_REDELIVER_INTENT;
    }

    class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            QLog.e("ScreenLiveService", "ScreenBroadcastReceiver action: " + action);
            // Screen off only calls LoginUtil.getLoginInfo(...).isValid(). Screen on is logged and
            // takes no branch.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                LoginUtil.getLoginInfo(CommonApplication.application).isValid();
            } else if ("com.tencent.xiaowei.account.out".equals(action)) {
                // Stopping leads to onDestroy, which unregisters this receiver.
                stopSelf();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonApplication.application.unregisterReceiver(screenReceiver);
        screenReceiver = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
