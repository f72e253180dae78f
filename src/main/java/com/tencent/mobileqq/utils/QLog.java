package com.tencent.mobileqq.utils;

import android.util.Log;

import com.tencent.device.appsdk.TDAppsdk;

/**
 * The device SDK's log. Its lines go to the function set by setLogFunction (the app forwards them
 * to com.tencent.device.QLog); before one is set they go to com.tencent.device.QLog directly.
 */
public class QLog {
    private static TDAppsdk.ILogFunctionCallback logFunction;

    public static void setLogFunction(TDAppsdk.ILogFunctionCallback callback) {
        logFunction = callback;
    }

    public static boolean isColorLevel() {
        return com.tencent.device.QLog.isColorLevel();
    }

    public static void d(String tag, int level, String msg) { log(Log.DEBUG, tag, msg); }
    public static void i(String tag, int level, String msg) { log(Log.INFO, tag, msg); }
    public static void w(String tag, int level, String msg) { log(Log.WARN, tag, msg); }
    public static void e(String tag, int level, String msg) { log(Log.ERROR, tag, msg); }

    private static void log(int priority, String tag, String msg) {
        TDAppsdk.ILogFunctionCallback callback = logFunction;
        if (callback != null) {
            callback.onLog(priority, tag, msg);
        } else if (priority == Log.ERROR) {
            com.tencent.device.QLog.e(tag, msg);
        } else if (priority == Log.WARN) {
            com.tencent.device.QLog.w(tag, msg);
        } else if (priority == Log.INFO) {
            com.tencent.device.QLog.i(tag, msg);
        } else {
            com.tencent.device.QLog.d(tag, msg);
        }
    }
}
