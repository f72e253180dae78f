/*
 * Mutable call settings: the two strings are fixed in the constructor and the rest are tuned
 * through setters that return this, so calls chain, e.g. new MWCallConfig(bizid,
 * key).setTimeout(30).setAutoBusy(false). The getters hand back the stored values unchanged.
 */
package com.tencent.aiaudio.mwcallsdk;

/** 通话参数：直播bizid与推流key、超时/心跳秒数、忙线自动回复、能力与音视频模式 */
public class MWCallConfig {
    private String bizid;
    private String pushKey;
    /**
     * These defaults hold until a setter runs: a 60-second timeout, a 10-second heartbeat interval
     * and automatic busy replies turned on.
     */
    private int timeout = 60;
    private int heartbeatInterval = 10;
    private boolean autoBusy = true;
    /**
     * The default ability passes 1 for both the audio and the video flag. setAbility accepts null
     * and stores it as given.
     */
    private MWDeviceAbility ability = new MWDeviceAbility(1, 1);
    private int avMode = 1;

    public MWCallConfig(String bizid, String pushKey) {
        this.bizid = bizid;
        this.pushKey = pushKey;
    }

    public MWCallConfig setTimeout(int seconds) {
        timeout = seconds;
        return this;
    }

    public MWCallConfig setHeartbeatInterval(int seconds) {
        heartbeatInterval = seconds;
        return this;
    }

    public MWCallConfig setAutoBusy(boolean autoBusy) {
        this.autoBusy = autoBusy;
        return this;
    }

    public MWCallConfig setAbility(MWDeviceAbility ability) {
        this.ability = ability;
        return this;
    }

    public MWCallConfig setAvMode(int avMode) {
        this.avMode = avMode;
        return this;
    }

    public String getBizid() {
        return bizid;
    }

    public String getPushKey() {
        return pushKey;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getHeartbeatInterval() {
        return heartbeatInterval;
    }

    public boolean isAutoBusy() {
        return autoBusy;
    }

    public MWDeviceAbility getAbility() {
        return ability;
    }

    public int getAvMode() {
        return avMode;
    }
}
