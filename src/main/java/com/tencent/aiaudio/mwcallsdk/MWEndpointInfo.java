/*
 * Describes one side of a call, filled through chaining setters in the way MWCallInvitation fills
 * it for the caller.
 */
package com.tencent.aiaudio.mwcallsdk;

/** 通话一端的信息 */
public class MWEndpointInfo {
    /**
     * Identifier and stream id start as empty strings, call type as 0 and ability as null. An
     * unset ability must therefore be checked for null before its flags are read.
     */
    private String identifier = "";
    private int callType;
    private MWDeviceAbility ability;
    private String streamId = "";

    public MWEndpointInfo setIdentifier(String identifier) {
        this.identifier = identifier;
        return this;
    }

    public MWEndpointInfo setCallType(int callType) {
        this.callType = callType;
        return this;
    }

    public MWEndpointInfo setAbility(MWDeviceAbility ability) {
        this.ability = ability;
        return this;
    }

    public MWEndpointInfo setStreamId(String streamId) {
        this.streamId = streamId;
        return this;
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getCallType() {
        return callType;
    }

    public MWDeviceAbility getAbility() {
        return ability;
    }

    public String getStreamId() {
        return streamId;
    }
}
