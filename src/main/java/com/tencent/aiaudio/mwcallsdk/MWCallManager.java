/*
 * Abstract facade for call control whose instance comes from getInstance as a CallMgrImpl. It
 * groups configuration, listeners for incoming calls and call events, and placing, cancelling,
 * answering, refusing and hanging up calls. It also tracks the invitation being handled and
 * controls the camera, mic, speaker and video view lifecycle. Most methods return an int, and
 * several also report through an IMWCallback.
 */
package com.tencent.aiaudio.mwcallsdk;

import android.view.View;

import com.tencent.aiaudio.mwcallsdk.impl.CallMgrImpl;

/** 音视频通话管理：呼叫、接听、挂断及画面控制 */
public abstract class MWCallManager {
    private static MWCallManager instance;

    /**
     * Lazy creation under the class lock: the first call builds a CallMgrImpl, and every later
     * call, from any thread, returns that same object.
     */
    public static synchronized MWCallManager getInstance() {
        if (instance == null) {
            instance = new CallMgrImpl();
        }
        return instance;
    }

    public abstract void init(MWCallConfig config);

    public abstract int addIncomingListener(IMWIncomingCallListener listener);

    public abstract int removeIncomingListener(IMWIncomingCallListener listener);

    public abstract int addCallListener(IMWCallEventListener listener);

    public abstract int removeCallListener(IMWCallEventListener listener);

    public abstract int makeCall(MWCallOption option, IMWCallback callback);

    public abstract int cancelCall(IMWCallback callback);

    public abstract int acceptCall(int callType, IMWCallback callback);

    public abstract int refuseCall(IMWCallback callback);

    public abstract int responseLineBusy(MWCallInvitation invitation, IMWCallback callback);

    public abstract int hangup(IMWCallback callback);

    public abstract int registerHandlingCallInvitation(MWCallInvitation invitation);

    public abstract int resetHandlingCallInvitation();

    public abstract int initVideoView(View videoView);

    public abstract int switchCamera();

    public abstract int enableCamera(int cameraId, boolean enable);

    public abstract int enableMic(boolean enable);

    public abstract int enableSpeaker(boolean enable);

    public abstract int getCurCameraId();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onDestroy();
}
