/*
 * Runs timer jobs by class name. schedule sets an AlarmManager alarm whose broadcast carries the
 * job class name. onReceive hands that name to one lazily created TimerJobQueue, which the
 * receiver instances share.
 */
package com.tencent.iot.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.TimerJobQueue;

/**
 * 接收定时任务广播，把任务放入TimerJobQueue执行
 */
public class ScheduleJobReceiver extends BroadcastReceiver {
    public static final String ACTION_SCHEDULE_JOB = "com.tencent.xiaowei.action.SCHEDULE_JOB";
    public static final String EXTRA_JOB_CLASS = "job_class";
    /**
     * Static, so every broadcast feeds the same queue for the life of the process.
     */
    private static TimerJobQueue jobQueue;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ACTION_SCHEDULE_JOB.equals(intent.getAction())) {
            String className = intent.getStringExtra(EXTRA_JOB_CLASS);
            if (className != null) {
                getQueue().enqueue(className);
            }
        }
    }

    /**
     * Synchronized so concurrent first calls still create only one queue.
     */
    private static synchronized TimerJobQueue getQueue() {
        if (jobQueue == null) {
            jobQueue = new TimerJobQueue();
        }
        return jobQueue;
    }

    /** 在delayMs后发出定时任务广播 */
    public static void schedule(Context context, Class<? extends TimerJob> jobClass, long delayMs) {
        // setPackage limits delivery of the broadcast to this app.
        Intent intent = new Intent(ACTION_SCHEDULE_JOB).setPackage(context.getPackageName())
                .putExtra(EXTRA_JOB_CLASS, jobClass.getName());
        // The request code is the class name's hash, so scheduling the same class again yields the
        // same PendingIntent. Its alarm then replaces the earlier one instead of adding a second.
        PendingIntent pi = PendingIntent.getBroadcast(context, jobClass.getName().hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            // RTC_WAKEUP fires at wall-clock now + delayMs. If no AlarmManager is available,
            // nothing is scheduled and no error is raised.
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMs, pi);
        }
    }
}
