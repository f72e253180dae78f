/*
 * Static broadcast relay. setContext stores the application context, and Notify sends each intent
 * both through LocalBroadcastManager and as a package-scoped global broadcast. The singleton from
 * getInstance holds no state.
 */
package com.tencent.device.JNICallCenter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 把 native 回调转成广播发给应用。接收方有的用 LocalBroadcastManager 注册，有的用 Context 注册，
 * 所以每条通知两条路都发。可在 native 线程上调用。
 */
public class JNICallBackNotifyCenter {
    private static final JNICallBackNotifyCenter sInstance = new JNICallBackNotifyCenter();
    private static volatile Context sContext;

    public static void setContext(Context context) {
        // Keeps the application context, so an Activity passed here is not retained. Passing null
        // clears it, and Notify then does nothing.
        sContext = context == null ? null : context.getApplicationContext();
    }

    public static JNICallBackNotifyCenter getInstance() {
        return sInstance;
    }

    public static void Notify(Intent intent) {
        // Copies the volatile field once so the null check and both sends use the same context.
        Context context = sContext;
        if (context == null || intent == null) {
            return;
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        // 只发给本应用（接收器以 RECEIVER_NOT_EXPORTED 注册）
        context.sendBroadcast(new Intent(intent).setPackage(context.getPackageName()));
    }
}
