/*
 * Level-filtered logcat wrapper. init stores one process-wide threshold, and each method prints
 * only when that threshold is at least its own level.
 */
package com.tencent.aiaudio.mwcallsdk.utils.log;

import android.content.Context;
import android.util.Log;

import com.tencent.aiaudio.mwcallsdk.MWConstants;

/** 按级别输出到logcat */
public class MWLog {
    private static int level = MWConstants.LOG_INFO;

    /**
     * The context argument is not used; only the level is stored.
     */
    public static void init(Context context, int logLevel) {
        level = logLevel;
    }

    /**
     * With the default LOG_INFO, e, w and i print and d is dropped.
     */
    public static void e(String tag, String msg) {
        if (level >= MWConstants.LOG_ERROR) Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (level >= MWConstants.LOG_WARN) Log.w(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (level >= MWConstants.LOG_INFO) Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (level >= MWConstants.LOG_DEBUG) Log.d(tag, msg);
    }
}
