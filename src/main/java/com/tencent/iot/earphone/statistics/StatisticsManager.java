/*
 * Writes one info log line per event, joining the event and the three values with '|'. Null values
 * appear as "null".
 */
package com.tencent.iot.earphone.statistics;

import com.tencent.iot.log.XWLog;

/**
 * 行为统计：上报服务器未知，只写日志
 */
public class StatisticsManager {

    public static void behaviorStatistics(String event, String value1, String value2, String value3) {
        XWLog.i("Statistics", event + "|" + value1 + "|" + value2 + "|" + value3);
    }
}
