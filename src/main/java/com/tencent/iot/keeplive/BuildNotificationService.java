/*
 * Once started through start(), the service builds a notification from CancelNotificationService's
 * builder, enters the foreground with it, and then starts CancelNotificationService.
 */
package com.tencent.iot.keeplive;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.device.QLog;
import com.tencent.xiaowei.R;

/**
 * 以id 1000建立前台notification提升进程优先级，再由CancelNotificationService以同一id移除该notification。
 */
public class BuildNotificationService extends Service {

    public static void start(Context context) {
        try {
            context.startService(new Intent(context, BuildNotificationService.class));
        } catch (Exception e) {
            QLog.e("BuildNotificationService", "start failed: " + e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Notification.Builder builder = CancelNotificationService.newBuilder(this);
        builder.setSmallIcon(R.mipmap.logo);
        startForeground(1000, builder.build());
        startService(new Intent(this, CancelNotificationService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service can only be started.
        return null;
    }
}
