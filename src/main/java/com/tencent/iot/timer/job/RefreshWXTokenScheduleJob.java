/*
 * Refreshes A2 in the background while a stored account is valid and of type 1. Each run starts a
 * RefreshA2Task and schedules the next run an hour later, so the chain continues only while the
 * check keeps passing.
 */
package com.tencent.iot.timer.job;

import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.timer.ScheduleJobReceiver;
import com.tencent.iot.timer.TimerJob;
import com.tencent.iot.utils.LoginUtil;

import unnamed.RefreshA2Task;

/**
 * 定时用保存的微信票据静默登录，刷新A2
 */
public class RefreshWXTokenScheduleJob extends TimerJob {
    /**
     * 60 × 60 × 1000 = 3,600,000 ms, one hour.
     */
    private static final long INTERVAL = 60L * 60 * 1000;
    private static RefreshWXTokenScheduleJob instance;

    public static synchronized RefreshWXTokenScheduleJob getInstance() {
        if (instance == null) {
            instance = new RefreshWXTokenScheduleJob();
        }
        return instance;
    }

    public void scheduleJob() {
        ScheduleJobReceiver.schedule(CommonApplication.application, RefreshWXTokenScheduleJob.class, INTERVAL);
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public void execute() {
        LoginUtil.AccountInfo info = LoginUtil.getAccountInfo(CommonApplication.application);
        // Once the account is cleared or changes type, no further alarm is set and the chain
        // stops.
        if (info.isValid() && info.mAccountType == 1) {
            new RefreshA2Task().execute();
            scheduleJob();
        }
    }
}
