/*
 * Parameters for placing a call. Session id, callee identifier and call type are fixed in the
 * constructor, while tips, custom bytes and IM offline push settings are set through chaining
 * setters.
 */
package com.tencent.aiaudio.mwcallsdk;

import com.tencent.imsdk.TIMMessageOfflinePushSettings;

/** 发起通话的参数 */
public class MWCallOption {
    private String sessionId;
    private String responser;
    private int callType;
    /**
     * Stays 0 until setRoomId is called. Unlike the other setters, setRoomId returns void, so it
     * cannot sit in a setter chain.
     */
    private long roomId;
    /**
     * Tips default to an empty string, while custom data and push settings default to null.
     */
    private String tips = "";
    private byte[] customData;
    private TIMMessageOfflinePushSettings offlinePushSettings;

    public MWCallOption(String sessionId, String responser, int callType) {
        this.sessionId = sessionId;
        this.responser = responser;
        this.callType = callType;
    }

    public MWCallOption setTips(String tips) {
        this.tips = tips;
        return this;
    }

    public MWCallOption setCustomData(byte[] customData) {
        this.customData = customData;
        return this;
    }

    public MWCallOption setOfflinePushSettings(TIMMessageOfflinePushSettings settings) {
        offlinePushSettings = settings;
        return this;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getResponser() {
        return responser;
    }

    public int getCallType() {
        return callType;
    }

    public long getRoomId() {
        return roomId;
    }

    public String getTips() {
        return tips;
    }

    public byte[] getCustomData() {
        return customData;
    }

    public TIMMessageOfflinePushSettings getOfflinePushSettings() {
        return offlinePushSettings;
    }
}
