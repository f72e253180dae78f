/*
 * Sends log calls to one static Logger listener. Verbose, debug and info messages go through only
 * when debug is true and a listener is set. Warnings and errors go through whenever a listener is
 * set. init and setBuildNumber do nothing, and createLogFile returns null.
 */
package com.tencent.iot.log;

import android.content.Context;

import unnamed.Logger;

public class XWLog {
    /**
     * Only v, d and i check this flag; w and e ignore it.
     */
    public static boolean  debug       = false;
    /**
     * Stays null until a caller assigns one, and until then every level is dropped.
     */
    public static Logger       logListener = null;

    /**
     * 初始化日志输出工具接口
     */
    public static void init(Context context, String accountId) {
    }

    public static void setBuildNumber(String sn) {

    }

    public static String createLogFile(String fileName, String srcFileName, boolean clearFile) {
        return null;
    }

    /**
     * 输出最详细的调试日志
     */
    public static void v(String tag, String log) {
        if (debug && logListener != null) {
            logListener.v(tag, log);
        }
    }

    /**
     * 输出调试日志
     */
    public static void d(String tag, String log) {
        if (debug && logListener != null) {
            logListener.d(tag, log);
        }
    }

    /**
     * 输出信息日志
     */
    public static void i(String tag, String log) {
        if (debug && logListener != null) {
            logListener.i(tag, log);
        }
    }

    /**
     * 输出警告
     */
    public static void w(String tag, String log) {
        // Unlike v, d and i, warnings and errors skip the debug check.
        if (logListener != null) {
            logListener.w(tag, log);
        }
    }

    /**
     * 输出错误日志
     */
    public static void e(String tag, String log) {
        if (logListener != null) {
            logListener.e(tag, log);
        }
    }
}
