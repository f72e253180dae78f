/*
 * Static helpers that map SDK log levels to IM SDK log levels and pick random room ids.
 */
package com.tencent.aiaudio.mwcallsdk.utils;

import com.tencent.aiaudio.mwcallsdk.MWConstants;
import com.tencent.imsdk.TIMLogLevel;

import java.util.Random;

public class MWFunc {
    private static final Random RANDOM = new Random();

    public static TIMLogLevel convertToTIMLogLevel(int level) {
        switch (level) {
            case MWConstants.LOG_NONE: return TIMLogLevel.OFF;
            case MWConstants.LOG_ERROR: return TIMLogLevel.ERROR;
            case MWConstants.LOG_WARN: return TIMLogLevel.WARN;
            case MWConstants.LOG_INFO: return TIMLogLevel.INFO;
            // Any level above LOG_INFO, including unknown values, maps to DEBUG.
            default: return TIMLogLevel.DEBUG;
        }
    }

    /** 正的32位房间号（发送时按uint32传） */
    public static long generateAVCallRoomID() {
        // nextInt(Integer.MAX_VALUE - 1) gives 0..2147483645, so the result is 1..2147483646:
        // never 0 and always below Integer.MAX_VALUE.
        return 1 + RANDOM.nextInt(Integer.MAX_VALUE - 1);
    }
}
