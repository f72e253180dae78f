/*
 * Holds the log thresholds used by MWLog and MWFunc, and turns SDK result codes and call-end codes
 * into Chinese text.
 */
package com.tencent.aiaudio.mwcallsdk;

/** 日志级别与错误/结束原因码 */
public class MWConstants {
    /**
     * Levels rise with verbosity, so a threshold test such as level >= LOG_WARN also lets errors
     * through.
     */
    public static final int LOG_NONE = 0;
    public static final int LOG_ERROR = 1;
    public static final int LOG_WARN = 2;
    public static final int LOG_INFO = 3;
    public static final int LOG_DEBUG = 4;

    /**
     * Negative codes are SDK errors. Codes 1 to 10 come in pairs: odd codes for this side's action
     * and even codes for the peer's. Unlisted codes fall to the default, e.g. -80004 yields
     * 错误码-80004.
     */
    public static String getErrStr(int code) {
        switch (code) {
            case -80000: return "SDK未初始化";
            case -80001: return "没有待处理的来电";
            case -80002: return "通话进行中";
            case -80003: return "正在处理其他通话";
            case -80005: return "未设置视频窗口";
            case -80006: return "当前状态不允许此操作";
            case 1: return "已取消";
            case 2: return "对方已取消";
            case 3: return "已拒绝";
            case 4: return "对方已拒绝";
            case 5: return "已挂断";
            case 6: return "对方已挂断";
            case 7: return "呼叫超时";
            case 8: return "对方呼叫超时";
            case 9: return "已回复忙线";
            case 10: return "对方忙线";
            default: return "错误码" + code;
        }
    }
}
