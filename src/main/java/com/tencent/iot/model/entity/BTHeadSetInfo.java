/*
 * Holds a headset's pid and earStat, both set through the single constructor.
 */
package com.tencent.iot.model.entity;

public class BTHeadSetInfo {
    public int pid;
    public int earStat;

    public BTHeadSetInfo(int pid, int earStat) {
        this.pid = pid;
        this.earStat = earStat;
    }
}
