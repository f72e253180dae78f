/*
 * Protobuf-micro message classes for call signalling. CallCmd is the envelope carrying command
 * type, session, sender and time, with nested Cmd0x1 and Cmd0x3 bodies that both reuse
 * DeviceAbility. MWCallInvitation turns an incoming CallCmd into public SDK types.
 */
package com.tencent.aiaudio.mwcallsdk.protocol;

import com.tencent.mobileqq.pb.MessageMicro;
import com.tencent.mobileqq.pb.PBBytesField;
import com.tencent.mobileqq.pb.PBEnumField;
import com.tencent.mobileqq.pb.PBStringField;
import com.tencent.mobileqq.pb.PBUInt32Field;

/**
 * 通话信令协议（PB-micro）。enum_cmd_type: 1邀请 2取消 3接听 4拒绝 5挂断 6忙线 7超时 8设备事件 153心跳。
 */
public final class mwcall_cmd {

    /**
     * Private constructor, since the outer class only groups the nested message types.
     */
    private mwcall_cmd() {
    }

    /** 设备音视频能力 */
    public static final class DeviceAbility extends MessageMicro<DeviceAbility> {
        /**
         * Each number passed to a field constructor is its wire tag. Changing or reusing one
         * breaks decoding against peers that keep the old tags.
         */
        public final PBUInt32Field uint32_device_audio_flag = new PBUInt32Field(1);
        public final PBUInt32Field uint32_device_video_flag = new PBUInt32Field(2);

        /**
         * The tag given here becomes this message's field number inside its parent: 5 in Cmd0x1
         * and 2 in Cmd0x3.
         */
        public DeviceAbility(int tag) {
            super(tag);
        }
    }

    /** 邀请(cmd 1)的内容 */
    public static final class Cmd0x1 extends MessageMicro<Cmd0x1> {
        public final PBUInt32Field uint32_call_type = new PBUInt32Field(1);
        public final PBStringField str_invite_tip = new PBStringField(2);
        public final PBUInt32Field uint32_room_id = new PBUInt32Field(3);
        public final PBBytesField bytes_custom_data = new PBBytesField(4);
        public final DeviceAbility msg_device_ability = new DeviceAbility(5);
        public final PBUInt32Field uint32_av_type = new PBUInt32Field(6);
        public final PBStringField str_stream_id = new PBStringField(7);

        public Cmd0x1(int tag) {
            super(tag);
        }
    }

    /** 接听(cmd 3)的内容 */
    public static final class Cmd0x3 extends MessageMicro<Cmd0x3> {
        public final PBUInt32Field uint32_accept_call_type = new PBUInt32Field(1);
        public final DeviceAbility msg_device_ability = new DeviceAbility(2);
        public final PBUInt32Field uint32_av_type = new PBUInt32Field(3);
        public final PBStringField str_stream_id = new PBStringField(4);

        public Cmd0x3(int tag) {
            super(tag);
        }
    }

    /**
     * Top-level envelope in which cmd_0x1 and cmd_0x3 are tags 5 and 6, and enum_cmd_type says
     * which body applies. It has no tag constructor because it is not nested in another message.
     */
    public static final class CallCmd extends MessageMicro<CallCmd> {
        public final PBEnumField enum_cmd_type = new PBEnumField(1);
        public final PBStringField str_session_id = new PBStringField(2);
        public final PBStringField str_cmd_user_id = new PBStringField(3);
        public final PBUInt32Field uint32_time = new PBUInt32Field(4);
        public final Cmd0x1 cmd_0x1 = new Cmd0x1(5);
        public final Cmd0x3 cmd_0x3 = new Cmd0x3(6);
    }
}
