/*
 * Receives each incoming call as an MWCallInvitation built from the invite command.
 */
package com.tencent.aiaudio.mwcallsdk;

public interface IMWIncomingCallListener {
    void onIncomingCall(MWCallInvitation invitation);
}
