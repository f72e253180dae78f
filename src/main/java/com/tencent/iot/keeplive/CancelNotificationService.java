/*
 * Puts the service in the foreground with a notification from newBuilder, then about 100 ms later
 * leaves the foreground, cancels that notification and stops itself.
 */
package com.tencent.iot.keeplive;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.tencent.device.QLog;
import com.tencent.iot.earphone.utils.HandlerUtils;
import com.tencent.xiaowei.R;

/**
 * 使用CancelNotificationService建立和关闭前台进程notification，提升进程的优先级。<br />
 */
public class CancelNotificationService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();

        Notification.Builder builder = newBuilder(this);
        builder.setSmallIcon(R.mipmap.logo);  //设置图标
        // Id 1000 must match the id passed to cancel in the delayed task.
        startForeground(1000, builder.build());
        //开启服务后，使用handler处理，移除notification（延迟100ms执行）
        HandlerUtils.getHandler("").postDelayed(new Runnable() {
            @Override
            public void run() {
                QLog.e("CancelNotificationService", "InnerService stop foreground notification");
                // true removes the notification along with the foreground state. cancel(1000) then
                // clears that id from NotificationManager as well.
                stopForeground(true);
                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                nm.cancel(1000);
                stopSelf();
            }
        },100);
    }

    /** A builder for the keep-alive notification, on its channel from Android 8. */
    static Notification.Builder newBuilder(Service service) {
        // From Android 8 every notification needs a channel. The low-importance keeplive channel
        // is created, and creating it again under the same id does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) service.getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel("keeplive", "keeplive", NotificationManager.IMPORTANCE_LOW));
            return new Notification.Builder(service, "keeplive");
        }
        return new Notification.Builder(service);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

}
