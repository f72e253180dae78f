/*
 * Read-only view of a received invite. The constructor copies the session id and time from the
 * command envelope, and the room, tip and custom bytes from its cmd_0x1 part. It also describes
 * the calling side as an MWEndpointInfo.
 */
package com.tencent.aiaudio.mwcallsdk;

import com.tencent.aiaudio.mwcallsdk.protocol.mwcall_cmd;

/** 收到的通话邀请，取自邀请信令 */
public class MWCallInvitation {
    private final String sessionId;
    private final long roomId;
    private final long timestamp;
    private final String tips;
    private final byte[] customData;
    private final MWEndpointInfo sponsor;

    public MWCallInvitation(mwcall_cmd.CallCmd cmd) {
        sessionId = cmd.str_session_id.a();
        // The mask widens the 32-bit value to a non-negative long. For example an int of -1
        // becomes 4294967295, so unsigned ids above Integer.MAX_VALUE stay correct.
        roomId = cmd.cmd_0x1.uint32_room_id.a() & 0xFFFFFFFFL;
        timestamp = cmd.uint32_time.a() & 0xFFFFFFFFL;
        tips = cmd.cmd_0x1.str_invite_tip.a();
        customData = cmd.cmd_0x1.bytes_custom_data.a().toByteArray();
        // The sponsor is the command's sender. Its call type, stream id and audio/video flags come
        // from the invite section.
        sponsor = new MWEndpointInfo().setIdentifier(cmd.str_cmd_user_id.a())
                .setCallType(cmd.cmd_0x1.uint32_call_type.a())
                .setStreamId(cmd.cmd_0x1.str_stream_id.a())
                .setAbility(new MWDeviceAbility(cmd.cmd_0x1.msg_device_ability.uint32_device_audio_flag.a(),
                        cmd.cmd_0x1.msg_device_ability.uint32_device_video_flag.a()));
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

    public String getTips() {
        return tips;
    }

    /**
     * Returns the stored array itself, so a caller that edits it also changes this invitation's
     * data.
     */
    public byte[] getCustomData() {
        return customData;
    }

    public MWEndpointInfo getSponsor() {
        return sponsor;
    }
}
