package com.tencent.iot.log;

import android.content.Context;

import com.tencent.device.QLog;

import unnamed.Logger;

/**
 * Static logging facade. Output goes to QLog until a process assigns its own logListener (the
 * virtual speaker process does).
 */
public class XWLog {
    public static boolean  debug       = false;
    public static Logger       logListener = new Logger() {
        @Override
        public void v(String tag, String msg) { QLog.d(tag, msg); }

        @Override
        public void d(String tag, String msg) { QLog.d(tag, msg); }

        @Override
        public void i(String tag, String msg) { QLog.i(tag, msg); }

        @Override
        public void w(String tag, String msg) { QLog.w(tag, msg); }

        @Override
        public void e(String tag, String msg) { QLog.e(tag, msg); }
    };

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
        // Verbose, debug and info output need both the debug flag and a listener. Warnings and
        // errors below need only a listener.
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
