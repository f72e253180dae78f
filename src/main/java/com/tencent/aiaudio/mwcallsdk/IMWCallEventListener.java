/*
 * Receives call events: a session connecting, a session ending with a reason code and text, and
 * member heartbeats.
 */
package com.tencent.aiaudio.mwcallsdk;

public interface IMWCallEventListener {
    void onCallEstablish(String sessionId);

    /** reason见MWConstants.getErrStr */
    void onCallEnd(String sessionId, int reason, String textInfo);

    void onMemberHeartbeatEvent(String identifier, long timestamp);
}
