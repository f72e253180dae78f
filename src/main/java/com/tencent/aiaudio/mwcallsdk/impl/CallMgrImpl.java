package com.tencent.aiaudio.mwcallsdk.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.View;

import com.tencent.aiaudio.mwcallsdk.IMWCallEventListener;
import com.tencent.aiaudio.mwcallsdk.IMWCallback;
import com.tencent.aiaudio.mwcallsdk.IMWIncomingCallListener;
import com.tencent.aiaudio.mwcallsdk.IMWMsgListener;
import com.tencent.aiaudio.mwcallsdk.MWCallConfig;
import com.tencent.aiaudio.mwcallsdk.MWCallInvitation;
import com.tencent.aiaudio.mwcallsdk.MWCallManager;
import com.tencent.aiaudio.mwcallsdk.MWCallOption;
import com.tencent.aiaudio.mwcallsdk.MWCallSDKManager;
import com.tencent.aiaudio.mwcallsdk.MWCmdChannel;
import com.tencent.aiaudio.mwcallsdk.MWConstants;
import com.tencent.aiaudio.mwcallsdk.MWEndpointInfo;
import com.tencent.aiaudio.mwcallsdk.protocol.mwcall_cmd;
import com.tencent.aiaudio.mwcallsdk.ui.MWRtmpVideoView;
import com.tencent.aiaudio.mwcallsdk.utils.MWFunc;
import com.tencent.aiaudio.mwcallsdk.utils.log.MWLog;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.mobileqq.pb.InvalidProtocolBufferMicroException;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.ITXLivePushListener;

import java.util.ArrayList;
import java.util.List;

import com.tencent.mobileqq.pb.ByteStringMicro;

public class CallMgrImpl extends MWCallManager implements IMWMsgListener<TIMMessage>, ITXLivePlayListener, ITXLivePushListener {
    private static final String TAG = "CallMgrImpl";
    private List<IMWIncomingCallListener> mIncomingCallListeners = new ArrayList<>();
    private List<IMWCallEventListener> mCallListeners = new ArrayList<>();
    private MWCallConfig mCallConfig;
    private MWCallOption mCallOption;
    private CallStatus mCallStatus = CallStatus.Idle;
    private CallInfo mCallInfo;
    private MWCmdChannel<TIMMessage> mIMChannel = new IMChannelImpl();
    private RtmpRoomMgrImpl mRtmpMgr = new RtmpRoomMgrImpl();
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Runnable mTimoutRunable;
    private boolean isPushStart = false;

    @Override
    public void init(@NonNull MWCallConfig config) {
        mCallConfig = config;
        mIMChannel.init(this);
        RtmpRoomMgrImpl.RtmpConfig rtmpConfig = new RtmpRoomMgrImpl.RtmpConfig();
        rtmpConfig.setBizid(config.getBizid());
        rtmpConfig.setPushKey(config.getPushKey());
        rtmpConfig.setPushListener(CallMgrImpl.this);
        rtmpConfig.setPlayListener(CallMgrImpl.this);
        mRtmpMgr.init(rtmpConfig);
    }

    @Override
    public int addIncomingListener(IMWIncomingCallListener listener) {
        mIncomingCallListeners.add(listener);
        return 0;
    }

    @Override
    public int removeIncomingListener(IMWIncomingCallListener listener) {
        mIncomingCallListeners.remove(listener);
        return 0;
    }

    @Override
    public int addCallListener(IMWCallEventListener listener) {
        mCallListeners.add(listener);
        return 0;
    }

    @Override
    public int removeCallListener(IMWCallEventListener listener) {
        mCallListeners.remove(listener);
        return 0;
    }

    @Override
    public int makeCall(@NonNull final MWCallOption _option, @NonNull final IMWCallback callback) {
        if (mCallConfig == null) {
            callback.onError("MWCallSDK", -80000, MWConstants.getErrStr(-80000));
            return -80000;
        }

        if (mCallStatus != CallStatus.Idle) {
            callback.onError("MWCallSDK", -80006, MWConstants.getErrStr(-80006));
            return -80006;
        }
        updateCallState(CallStatus.Inviting);
        if (_option.getRoomId() == 0) {
            _option.setRoomId(MWFunc.generateAVCallRoomID());
        }
        mCallOption = _option;
        mCallInfo = new CallInfo(_option);

        //send invitation
        TIMMessage msg = buildCmdMessage(1, _option.getSessionId());
        mIMChannel.sendC2CMessage(_option.getResponser(), msg, new IMWCallback<TIMMessage>() {
            @Override
            public void onSuccess(TIMMessage data) {
                callback.onSuccess(0);
                updateCallState(CallStatus.Handling);
                int code = mRtmpMgr.pushVideo(mCallInfo.getSelfInfo().getStreamId());
                if (code < 0) {
                    endCall(_option.getSessionId(), code, MWConstants.getErrStr(code));
                    return;
                }
                mTimoutRunable = new Runnable() {
                    @Override
                    public void run() {
                        if (mCallInfo == null) {
                            return;
                        }
                        MWLog.i(TAG, "MWCall|MakeCall timeout, sessionId: " + mCallInfo.getSessionId());
                        endCall(mCallInfo.getSessionId(), 7, MWConstants.getErrStr(7));
                    }
                };
                mMainHandler.postDelayed(mTimoutRunable, mCallConfig.getTimeout() * 1000L);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                callback.onError(module, errCode, errMsg);
                endCall(mCallInfo.getSessionId(), errCode, module + "|" + errMsg);
            }
        });

        return 0;
    }

    @Override
    public int cancelCall(final IMWCallback callback) {
        if (mCallConfig == null) {
            callback.onError("MWCallSDK", -80000, MWConstants.getErrStr(-80000));
            return -80000;
        }
        if (mCallInfo == null || !mCallInfo.isSelfSponsor || mCallStatus.ordinal() > CallStatus.Handling.ordinal()) {
            callback.onError("MWCallSDK", -80006, MWConstants.getErrStr(-80006));
            return -80006;
        }
        TIMMessage msg = buildCmdMessage(2, mCallInfo.getSessionId());
        mIMChannel.sendC2CMessage(mCallInfo.getPeerInfo().getIdentifier(), msg, new IMWCallback<TIMMessage>() {
            @Override
            public void onSuccess(TIMMessage data) {
                if (callback != null) {
                    callback.onSuccess(0);
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                if (callback != null) {
                    callback.onError(module, errCode, errMsg);
                }
            }
        });
        //stop rtmp video
        mRtmpMgr.stopVideo();
        endCall(mCallInfo.getSessionId(), 1, MWConstants.getErrStr(1));
        return 0;
    }

    @Override
    public int acceptCall(final int callType, final IMWCallback callback) {
        if (mCallStatus != CallStatus.Registered) {
            callback.onError("MWCallSDK", -80001, MWConstants.getErrStr(-80001));
            return -80001;
        }
        mCallInfo.getSelfInfo().setCallType(callType);
        updateCallState(CallStatus.Handling);
        //start push rtmp video
        mRtmpMgr.pushVideo(mCallInfo.getSelfInfo().getStreamId());
        //start play rtmp video
        mRtmpMgr.playVide(mCallInfo.getPeerInfo().getStreamId());
        MWLog.i(TAG, "MWCall|Accept call, type: " + callType);
        TIMMessage msg = buildCmdMessage(3, mCallInfo.getSessionId());
        mIMChannel.sendC2CMessage(mCallInfo.getPeerInfo().getIdentifier(), msg, new IMWCallback<TIMMessage>() {
            @Override
            public void onSuccess(TIMMessage data) {
                callback.onSuccess(0);
                notifyCallEstablished();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                callback.onError(module, errCode, errMsg);
                endCall(mCallInfo.getSessionId(), errCode, module + "|" + errMsg);
            }
        });
        return 0;
    }

    @Override
    public int refuseCall(final IMWCallback callback) {
        if (mCallStatus != CallStatus.Registered) {
            callback.onError("MWCallSDK", -80001, MWConstants.getErrStr(-80001));
            return -80001;
        }
        updateCallState(CallStatus.Handling);
        //send refuse message
        MWLog.i(TAG, "MWCall|Refuse call, sessionId: " + mCallInfo.getSessionId());
        TIMMessage msg = buildCmdMessage(4, mCallInfo.getSessionId());
        mIMChannel.sendC2CMessage(mCallInfo.getPeerInfo().getIdentifier(), msg, new IMWCallback<TIMMessage>() {
            @Override
            public void onSuccess(TIMMessage data) {
                callback.onSuccess(0);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                callback.onError(module, errCode, errMsg);
            }
        });
        endCall(mCallInfo.getSessionId(), 3, MWConstants.getErrStr(3));
        return 0;
    }

    @Override
    public int responseLineBusy(MWCallInvitation invitation, final IMWCallback callback) {
        if (mCallInfo != null && mCallStatus.ordinal() > CallStatus.Registered.ordinal() && invitation.getSessionId().equals(mCallInfo.getSessionId())) {
            callback.onError("MWCallSDK", -80002, MWConstants.getErrStr(-80002));
            return -80002;
        }
        if (mCallInfo != null && mCallStatus == CallStatus.Registered &&
                invitation.getSessionId().equals(mCallInfo.getSessionId())) {
            resetCallContext();
        }
        TIMMessage msg = buildCmdMessage(6, invitation.getSessionId());
        mIMChannel.sendC2CMessage(invitation.getSponsor().getIdentifier(), msg, new IMWCallback<TIMMessage>() {
            @Override
            public void onSuccess(TIMMessage data) {
                callback.onSuccess(0);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                callback.onError(module, errCode, errMsg);
            }
        });

        // A busy reply to another session must not end the call in progress.
        if (mCallInfo != null && invitation.getSessionId().equals(mCallInfo.getSessionId())) {
            endCall(invitation.getSessionId(), 9, MWConstants.getErrStr(9));
        }
        return 0;
    }

    @Override
    public int hangup(final IMWCallback callback) {
        if (mCallStatus != CallStatus.Established) {
            callback.onError("MWCallSDK", -80006, MWConstants.getErrStr(-80006));
            return -80006;
        }
        TIMMessage msg = buildCmdMessage(5, mCallInfo.getSessionId());
        mIMChannel.sendC2CMessage(mCallInfo.getPeerInfo().getIdentifier(), msg, new IMWCallback<TIMMessage>() {
            @Override
            public void onSuccess(TIMMessage data) {
                callback.onSuccess(0);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                callback.onError(module, errCode, errMsg);
            }
        });
        endCall(mCallInfo.getSessionId(), 5, MWConstants.getErrStr(5));
        return 0;
    }

    @Override
    public int registerHandlingCallInvitation(MWCallInvitation invitation) {
        MWLog.i(TAG, "MWCall|RegisterHandlingCallInvitation, sessionId: " + invitation.getSessionId() + "|peer: " + invitation.getSponsor().getIdentifier());
        if (mCallStatus.ordinal() > CallStatus.Registered.ordinal()) {
            MWLog.e(TAG, "MWCall|RegisterHandlingCallInvitation, code: -80003|descr: " + MWConstants.getErrStr(-80003));
            return -80003;
        }
        mCallInfo = new CallInfo(invitation);
        updateCallState(CallStatus.Registered);
        return 0;
    }

    @Override
    public int resetHandlingCallInvitation() {
        if (mCallStatus.ordinal() > CallStatus.Registered.ordinal()) {
            MWLog.e(TAG, "MWCall|resetHandlingCallInvitation, code: -80002|descr: " + MWConstants.getErrStr(-80002));
            return -80002;
        }
        if (mCallStatus == CallStatus.Registered) {
            MWLog.i(TAG, "MWCall|resetHandlingCallInvitation");
        }
        resetCallContext();
        return 0;
    }

    @Override
    public int initVideoView(View videoView) {
        if (videoView instanceof MWRtmpVideoView) {
            mRtmpMgr.setVideoView((MWRtmpVideoView) videoView);
        } else {
            MWLog.e(TAG, "unknown video view");
        }
        return 0;
    }

    @Override
    public int switchCamera() {
        mRtmpMgr.switchCamera();
        return 0;
    }

    @Override
    public int enableCamera(int cameraId, boolean enable) {
        return 0;
    }

    @Override
    public int enableMic(boolean enable) {
        return 0;
    }

    @Override
    public int enableSpeaker(boolean enable) {
        return 0;
    }

    @Override
    public int getCurCameraId() {
        return 0;
    }

    @Override
    public void onPause() {
        mRtmpMgr.onPause();
    }

    @Override
    public void onResume() {
        mRtmpMgr.onResume();
    }

    @Override
    public void onDestroy() {
        mRtmpMgr.onDestroy();
    }

    @Override
    public void onPlayEvent(int playEvt, Bundle bundle) {
        MWLog.e(TAG, "MWCall|onPlayEvent, code: " + playEvt + "|descr: " + bundle.getString("EVT_MSG"));
        if (mCallInfo == null) {
            return;
        }
        if (playEvt < 0) {
            //notify peer call proc stop
            TIMMessage msg = buildCmdMessage(5, mCallInfo.getSessionId());
            mIMChannel.sendC2CMessage(mCallInfo.getPeerInfo().getIdentifier(), msg, null);
            endCall(mCallInfo.getSessionId(), playEvt, "RTMP|" + bundle.getString("EVT_MSG"));
        }
    }

    @Override
    public void onNetStatus(Bundle status) {
        MWLog.e(TAG, "MWCall|onNetStatus, " + status.getString("EVT_MSG"));
    }

    @Override
    public void onPushEvent(int event, Bundle bundle) {
        MWLog.e(TAG, "MWCall|onPushEvent, code: " + event + "|descr: " + bundle.getString("EVT_MSG"));
        if (mCallInfo == null) {
            return;
        }
        if (event < 0) {
            //notify peer call proc stop
            TIMMessage msg = buildCmdMessage(5, mCallInfo.getSessionId());
            mIMChannel.sendC2CMessage(mCallInfo.getPeerInfo().getIdentifier(), msg, null);
            endCall(mCallInfo.getSessionId(), event, "RTMP|" + bundle.getString("EVT_MSG"));
        }
    }

    class CallInfo {
        private String sessionId;
        private long roomId;
        private long timestamp;
        private boolean isSelfSponsor;
        private MWEndpointInfo selfInfo = new MWEndpointInfo();
        private MWEndpointInfo peerInfo = new MWEndpointInfo();

        public CallInfo(MWCallInvitation invitation) {
            sessionId = invitation.getSessionId();
            roomId = invitation.getRoomId();
            timestamp = invitation.getTimestamp();
            isSelfSponsor = false;
            selfInfo.setIdentifier(MWCallSDKManager.getInstance().getLoginUser())
                    .setAbility(mCallConfig.getAbility())
                    .setStreamId(mRtmpMgr.getStreamId(invitation.getSessionId(), false));
            peerInfo = invitation.getSponsor();
        }

        public CallInfo(MWCallOption option) {
            sessionId = option.getSessionId();
            roomId = option.getRoomId();
            timestamp = System.currentTimeMillis() / 1000;
            isSelfSponsor = true;
            selfInfo.setCallType(option.getCallType())
                    .setIdentifier(MWCallSDKManager.getInstance().getLoginUser())
                    .setAbility(mCallConfig.getAbility())
                    .setStreamId(mRtmpMgr.getStreamId(option.getSessionId(), true));//video pusher stream id
            peerInfo.setIdentifier(option.getResponser());
        }

        public String getSessionId() {
            return sessionId;
        }

        public long getRoomId() {
            return roomId;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public boolean isSelfSponsor() {
            return isSelfSponsor;
        }

        public MWEndpointInfo getSelfInfo() {
            return selfInfo;
        }

        public MWEndpointInfo getPeerInfo() {
            return peerInfo;
        }

    }

    @Override
    public boolean onNewMessages(List<TIMMessage> msgs) {
        if (msgs == null) {
            return true;
        }
        for (TIMMessage msg : msgs) {
            if (msg == null)
                continue;
            long elemCount = msg.getElementCount();
            for (int i = 0; i < elemCount; ++i) {
                TIMElem elem = msg.getElement(i);
                if (elem.getType() == TIMElemType.Custom) {
                    TIMCustomElem customElem = (TIMCustomElem) elem;
                    if (!processCmd(customElem.getData())) {
                        MWLog.d(TAG, "process cmd failed, not cmd");
                    }
                }
            }
        }
        return false;
    }

    private Runnable mHeartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCallInfo == null) {
                return;
            }
            TIMMessage msg = buildCmdMessage(153, mCallInfo.getSessionId());
            mIMChannel.sendOnlineC2CMessage(mCallInfo.getPeerInfo().getIdentifier(), msg, null);
            mMainHandler.postDelayed(this, mCallConfig.getHeartbeatInterval() * 1000);
        }
    };

    private void addHeartbeat() {
        if (mCallConfig.getHeartbeatInterval() > 0) {
            mMainHandler.postDelayed(mHeartbeatRunnable, mCallConfig.getHeartbeatInterval() * 1000);
            MWLog.d(TAG, "Heartbeat|add heartbeat, sessionId: " + mCallInfo.getSessionId());
        }
    }

    private void removeHeartbeat() {
        if (mCallInfo == null) {
            return;
        }
        MWLog.d(TAG, "Heartbeat|remove heartbeat, sessionId: " + mCallInfo.getSessionId());
        mMainHandler.removeCallbacks(mHeartbeatRunnable);
    }

    private void processInvitation(mwcall_cmd.CallCmd cmd) {
        MWLog.i(TAG, "MWCall|IncomingCall, sessioId: " + cmd.str_session_id.a() + "|operator: " + cmd.str_cmd_user_id.a());
        MWCallInvitation invitation = new MWCallInvitation(cmd);
        if (mCallStatus.ordinal() > CallStatus.Registered.ordinal() && !cmd.str_session_id.a().equals(mCallInfo.getSessionId())) {
            if (mCallConfig.isAutoBusy()) {
                responseLineBusy(invitation, new IMWCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        MWLog.d(TAG, "auto response busy succ");
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        MWLog.d(TAG, "auto response busy failed, module: " + module + "|code: " + errCode + "|descr: " + errMsg);
                    }
                });
            }
        }
        if (mIncomingCallListeners.size() > 0) {
            for (IMWIncomingCallListener l : mIncomingCallListeners) {
                l.onIncomingCall(invitation);
            }
        }
    }

    private void processAccept(mwcall_cmd.CallCmd cmd) {
        if (mCallInfo == null || !mCallInfo.isSelfSponsor() || mCallStatus != CallStatus.Handling || !mCallInfo.getSessionId().equals(cmd.str_session_id.a())) {
            MWLog.e(TAG, "MWCall|processAccept, unexpected accept: " + cmd.str_session_id.a() + "|" + (mCallInfo == null ? "null" : mCallInfo.getSessionId()) + "|status: " + mCallStatus);
            return;
        }
        mCallInfo.getPeerInfo().setStreamId(cmd.cmd_0x3.str_stream_id.a());
        clearTimeoutHandler();
        mRtmpMgr.playVide(mCallInfo.getPeerInfo().getStreamId());
        notifyCallEstablished();
    }

    private void processRefuseAndLineBusy(mwcall_cmd.CallCmd cmd) {
        if (mCallInfo == null || !mCallInfo.isSelfSponsor() || mCallStatus != CallStatus.Handling || !mCallInfo.getSessionId().equals(cmd.str_session_id.a())) {
            MWLog.e(TAG, "MWCall|processRefuseAndLineBusy, unexpected response, cmd: " + cmd.enum_cmd_type.a() + "|" + cmd.str_session_id.a() + "|" + (mCallInfo == null ? "null" : mCallInfo.getSessionId()) + "|status: " + mCallStatus);
            return;
        }
        int errcode = 10;
        if (cmd.enum_cmd_type.a() == 4) {
            errcode = 4;
        }
        endCall(mCallInfo.getSessionId(), errcode, MWConstants.getErrStr(errcode));
    }

    private void processHangup(mwcall_cmd.CallCmd cmd) {
        if (mCallInfo == null || mCallStatus != CallStatus.Established || !mCallInfo.getSessionId().equals(cmd.str_session_id.a())) {
            MWLog.e(TAG, "MWCall|processHangup, unexpected answer, cmd: " + cmd.enum_cmd_type.a() + "|" + cmd.str_session_id.a() + "|" + (mCallInfo == null ? "null" : mCallInfo.getSessionId()) + "|status: " + mCallStatus);
            return;
        }
        endCall(mCallInfo.getSessionId(), 6, MWConstants.getErrStr(6));
    }

    private void processCancel(mwcall_cmd.CallCmd cmd) {
        if (mCallInfo == null) {
            return;
        }
        endCall(mCallInfo.getSessionId(), 2, MWConstants.getErrStr(2));
    }

    private void processHeartbeat(mwcall_cmd.CallCmd cmd) {
        MWLog.d(TAG, "Heartbeat|recv heartbeat. sessionId: " + cmd.str_session_id.a() + "|operator: " + cmd.str_cmd_user_id.a());
        if (mCallInfo == null) {
            return;
        }
        if (cmd.str_session_id.a().equals(mCallInfo.getSessionId())) {
            notifyHeartbeat(cmd.str_cmd_user_id.a(), cmd.uint32_time.a());
        } else {
            MWLog.e(TAG, "Heartbeat|unknown heartbeat");
        }
    }

    private void processDeviceEvent(mwcall_cmd.CallCmd cmd) {
        // device events are not handled
    }

    private boolean processCmd(byte[] data) {
        mwcall_cmd.CallCmd cmd = new mwcall_cmd.CallCmd();
        try {
            cmd.mergeFrom(data);
        } catch (InvalidProtocolBufferMicroException e) {
            e.printStackTrace();
            MWLog.w(TAG, "parse cmd failed");
            return false;
        }
        MWLog.i(TAG, "MWCall|RecvCmd, cmd: " + cmd.enum_cmd_type.a() + "|sessionId: " + cmd.str_session_id.a() + "|operator: " + cmd.str_cmd_user_id.a() + "|timestamp: " + cmd.uint32_time.a());

        switch (cmd.enum_cmd_type.a()) {
            case 1:
                processInvitation(cmd);
                break;
            case 2:
                processCancel(cmd);
                break;
            case 3:
                processAccept(cmd);
                break;
            case 4:
            case 6:
                processRefuseAndLineBusy(cmd);
                break;
            case 5:
                processHangup(cmd);
                break;
            case 7:
                endCall(cmd.str_session_id.a(), 8, MWConstants.getErrStr(8));
                break;
            case 8:
                processDeviceEvent(cmd);
                break;
            case 153:
                processHeartbeat(cmd);
                break;
            default:
                MWLog.d(TAG, "unknown cmd");
                break;
        }
        return true;
    }

    private byte[] buildCmdPB(int cmd, String sessionId) {
        mwcall_cmd.CallCmd sendCmd = new mwcall_cmd.CallCmd();
        sendCmd.enum_cmd_type.a(cmd);
        sendCmd.str_session_id.a(sessionId);
        sendCmd.str_cmd_user_id.a(MWCallSDKManager.getInstance().getLoginUser());
        sendCmd.uint32_time.a((int) (System.currentTimeMillis() / 1000));

        if (cmd == 1) {
            sendCmd.uint32_time.a((int) mCallInfo.getTimestamp());
            sendCmd.cmd_0x1.setHasFlag(true);
            sendCmd.cmd_0x1.uint32_call_type.a(mCallInfo.getSelfInfo().getCallType());
            sendCmd.cmd_0x1.str_invite_tip.a(mCallOption.getTips());
            sendCmd.cmd_0x1.uint32_room_id.a((int) mCallInfo.getRoomId());
            if (mCallOption.getCustomData() != null) {
                sendCmd.cmd_0x1.bytes_custom_data.a(ByteStringMicro.copyFrom(mCallOption.getCustomData()));
            }
            sendCmd.cmd_0x1.msg_device_ability.setHasFlag(true);
            sendCmd.cmd_0x1.msg_device_ability.uint32_device_audio_flag.a(mCallConfig.getAbility().getAudioFlags());
            sendCmd.cmd_0x1.msg_device_ability.uint32_device_video_flag.a(mCallConfig.getAbility().getVideoFlags());
            sendCmd.cmd_0x1.uint32_av_type.a(mCallConfig.getAvMode());
            if (mCallConfig.getAvMode() == 1) {
                sendCmd.cmd_0x1.str_stream_id.a(mRtmpMgr.getStreamId(mCallInfo.getSessionId(), true));
            }
        }

        if (cmd == 3) {
            sendCmd.cmd_0x3.setHasFlag(true);
            sendCmd.cmd_0x3.uint32_accept_call_type.a(mCallInfo.getSelfInfo().getCallType());
            sendCmd.cmd_0x3.msg_device_ability.uint32_device_video_flag.a(mCallConfig.getAbility().getVideoFlags());
            sendCmd.cmd_0x3.msg_device_ability.uint32_device_audio_flag.a(mCallConfig.getAbility().getAudioFlags());
            sendCmd.cmd_0x3.uint32_av_type.a(mCallConfig.getAvMode());
            if (mCallConfig.getAvMode() == 1) {
                sendCmd.cmd_0x3.str_stream_id.a(mRtmpMgr.getStreamId(mCallInfo.getSessionId(), false));
            }
        }
        return sendCmd.toByteArray();
    }

    private TIMMessage buildCmdMessage(int cmd, String sessionId) {
        TIMMessage msg = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        if (cmd == 1) {
            elem.setDesc(mCallOption.getTips());
            if (mCallOption.getOfflinePushSettings() != null) {
                msg.setOfflinePushSettings(mCallOption.getOfflinePushSettings());
            }
        }
        elem.setData(buildCmdPB(cmd, sessionId));
        msg.addElement(elem);
        return msg;
    }

    private boolean updateCallState(CallStatus newStatus) {
        boolean ret = true;
        switch (newStatus) {
            case Registered:
                ret = (mCallStatus == CallStatus.Registered || mCallStatus == CallStatus.Idle);
                break;
            case Inviting:
                ret = (mCallStatus == CallStatus.Idle);
                break;
            case Handling:
                ret = (mCallStatus == CallStatus.Registered || mCallStatus == CallStatus.Inviting);
                break;
            case Established:
                ret = (mCallStatus == CallStatus.Handling || mCallStatus == CallStatus.Inviting);
                break;
            default:
                break;
        }
        if (ret) {
            mCallStatus = newStatus;
        }
        MWLog.i(TAG, "MWCall|state change: " + mCallStatus + " -> " + newStatus + "|ret: " + ret);
        return ret;
    }

    private void resetCallContext() {
        // The timeout is cleared while the state is still Handling, before going back to Idle.
        clearTimeoutHandler();
        updateCallState(CallStatus.Idle);
        removeHeartbeat();
        mCallInfo = null;
    }

    enum CallStatus {
        Idle,
        Inviting,
        Registered,
        Handling,
        Established
    }

    private void clearTimeoutHandler() {
        if (mCallStatus == CallStatus.Handling) {
            if (mTimoutRunable != null) {
                mMainHandler.removeCallbacks(mTimoutRunable);
                mTimoutRunable = null;
            }
        }
    }

    private void endCall(String sessionId, int reason, String textInfo) {
        if (reason == 7) {
            TIMMessage msg = buildCmdMessage(7, sessionId);
            mIMChannel.sendC2CMessage(mCallInfo.getPeerInfo().getIdentifier(), msg, new IMWCallback<TIMMessage>() {
                @Override
                public void onSuccess(TIMMessage data) {
                    MWLog.d(TAG, "send sponsor timeout succ");
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    MWLog.e(TAG, "send sponsor timeout failed, module: " + module + "|code: " + errCode + "|descr: " + errMsg);
                }
            });
        }

        //stop push video
        if (mCallStatus.ordinal() >= CallStatus.Handling.ordinal()) {
            mRtmpMgr.stopVideo();
        }
        notifyCallEnd(sessionId, reason, textInfo);
    }

    private void notifyCallEstablished() {
        String sessonId = mCallInfo.getSessionId();
        MWLog.i(TAG, "Call|Established, sessionId: " + sessonId + "|listener size: " + mCallListeners.size());
        //add heartbeat if possible
        addHeartbeat();
        for (IMWCallEventListener l : mCallListeners) {
            if (l != null) {
                l.onCallEstablish(mCallInfo.getSessionId());
            }
        }
        updateCallState(CallStatus.Established);
    }

    private void notifyCallEnd(String sessionId, int reason, String textInfo) {
        if (mCallInfo == null) {
            return;
        }
        MWLog.i(TAG, "MWCall|notifyCallEnd, sessionId: " + sessionId + "|reason: " + reason + "|info: " + textInfo + "|listener size: " + mCallListeners.size());
        if (mCallStatus.ordinal() <= CallStatus.Inviting.ordinal() && !sessionId.equals(mCallInfo.getSessionId())) {
            MWLog.i(TAG, "MWCall|no need to callback onCallEnd");
        } else {
            for (IMWCallEventListener l : mCallListeners) {
                if (l != null) {
                    l.onCallEnd(sessionId, reason, textInfo);
                }
            }
        }
        resetCallContext();
    }

    private void notifyHeartbeat(String senderId, long timestamp) {
        for (IMWCallEventListener l : mCallListeners) {
            if (l != null) {
                l.onMemberHeartbeatEvent(senderId, timestamp);
            }
        }
    }
}
