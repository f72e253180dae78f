/*
 * Base for scheduled jobs: declares whether it repeats and its work.
 */
package com.tencent.iot.timer;

/**
 * 定时任务，由TimerJobQueue按类名创建并执行，子类需有public无参构造
 */
public abstract class TimerJob {
    public abstract boolean isRepeatable();

    public abstract void execute();
}
