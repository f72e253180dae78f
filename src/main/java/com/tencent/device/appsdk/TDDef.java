/*
 * Holds the SDK's shared integer constants, grouped into nested classes and interfaces by what
 * they describe: playback commands, play states and list types, account, device, user and app
 * status codes, result codes and message channels. Only COMMON_CMD has behaviour, a static
 * initializer that fills two lookup tables keyed by its command codes. Values repeat across
 * groups, e.g. 1 is both COMMON_CMD_PAUSE and STATE_PLAYING, so a code only has meaning together
 * with its group.
 */
package com.tencent.device.appsdk;

import java.util.HashMap;

public class TDDef {

    /**
     * The command codes cover 0 through 10 with no gaps, though they are declared out of numeric
     * order; the static block below fills entries for exactly those eleven values.
     */
    public static class COMMON_CMD {
        public static final int COMMON_CMD_FRONT = 4;
        public static final int COMMON_CMD_KEEP = 5;
        public static final int COMMON_CMD_NEXT = 3;
        public static final int COMMON_CMD_PAUSE = 1;
        public static final int COMMON_CMD_PLAY = 0;
        public static final int COMMON_CMD_PLAYMODE_LOOP = 9;
        public static final int COMMON_CMD_PLAYMODE_ORDER = 10;
        public static final int COMMON_CMD_PLAYMODE_RANDOM = 8;
        public static final int COMMON_CMD_REPORT_STATE = 7;
        public static final int COMMON_CMD_STOP = 2;
        public static final int COMMON_CMD_UNDO_KEEP = 6;
        /**
         * Package-private tables filled once at class load: intentMap gives each command code its
         * own text label, while nodeMap gives every code the same node path. A code outside 0 to
         * 10 has no entry, so get returns null.
         */
        static HashMap<Integer, String> intentMap = new HashMap();
        static HashMap<Integer, String> nodeMap = new HashMap();

        static {
            intentMap.put(Integer.valueOf(0), "继续");
            nodeMap.put(Integer.valueOf(0), "通用控制/音乐");
            intentMap.put(Integer.valueOf(1), "暂停");
            nodeMap.put(Integer.valueOf(1), "通用控制/音乐");
            intentMap.put(Integer.valueOf(2), "停止");
            nodeMap.put(Integer.valueOf(2), "通用控制/音乐");
            intentMap.put(Integer.valueOf(3), "下一首");
            nodeMap.put(Integer.valueOf(3), "通用控制/音乐");
            intentMap.put(Integer.valueOf(4), "上一首");
            nodeMap.put(Integer.valueOf(4), "通用控制/音乐");
            intentMap.put(Integer.valueOf(5), "收藏");
            nodeMap.put(Integer.valueOf(5), "通用控制/音乐");
            intentMap.put(Integer.valueOf(6), "取消收藏");
            nodeMap.put(Integer.valueOf(6), "通用控制/音乐");
            intentMap.put(Integer.valueOf(7), "上报状态");
            nodeMap.put(Integer.valueOf(7), "通用控制/音乐");
            intentMap.put(Integer.valueOf(8), "随机播放");
            nodeMap.put(Integer.valueOf(8), "通用控制/音乐");
            intentMap.put(Integer.valueOf(9), "循环播放");
            nodeMap.put(Integer.valueOf(9), "通用控制/音乐");
            intentMap.put(Integer.valueOf(10), "顺序播放");
            nodeMap.put(Integer.valueOf(10), "通用控制/音乐");
        }
    }

    public interface AIAudioEnvTypeDef {
        public static final int AIAUDIO_ENVTYPE_FORMAL = 2;
        public static final int AIAUDIO_ENVTYPE_GARY = 1;
        public static final int AIAUDIO_ENVTYPE_INTERMODAL = 0;
    }

    /**
     * App status codes 11 and 21 differ from UserStatus' 10 and 20, so an app status and a user
     * status never share a value.
     */
    public interface AppStatus {
        public static final int APP_ESTATUS_OFFLINE = 21;
        public static final int APP_STATUS_ONLINE = 11;
    }

    /**
     * Declared as a non-static inner class, but its members are compile-time static constants, so
     * they are read as TDDef.AIAudioResult.X without any instance. Failure codes sit in the 1000
     * range, apart from Success at 0.
     */
    public class AIAudioResult {
        public static final int AIAudioResult_Failed_DeviceOffline = 1002;
        public static final int AIAudioResult_Failed_ParamError = 1003;
        public static final int AIAudioResult_Failed_SP = 1001;
        public static final int AIAudioResult_Failed_System = 1000;
        public static final int AIAudioResult_Success = 0;
    }

    public class DataPointChannel {
        /**
         * MSG_CHANNEL_SRV_NFC equals MSG_CHANNEL_SRV | MSG_CHANNEL_NFC, since 1 | 2 = 3.
         */
        public static final int MSG_CHANNEL_NFC = 2;
        public static final int MSG_CHANNEL_SRV = 1;
        public static final int MSG_CHANNEL_SRV_NFC = 3;
    }

    public class DeviceStatus {
        public static final int DeviceStatus_Binded = 3;
        public static final int DeviceStatus_Binding = 2;
        public static final int DeviceStatus_UnBinded = 1;
    }

    /**
     * TYPE_MIN and TYPE_MAX are package-private bounds on the three public types, 1 to 3
     * inclusive; a value outside that range is none of them.
     */
    @Deprecated
    public static class GET_PLAY_LIST_TYPE {
        public static final int TYPE_CURRENT = 1;
        public static final int TYPE_HISTORY = 2;
        public static final int TYPE_KEEP = 3;
        static final int TYPE_MAX = 3;
        static final int TYPE_MIN = 1;
    }

    public static class LOGIN_ACCOUNT_TYPE {
        public static final int OLDAPP = 0;
        public static final int QQ = 2;
        public static final int WEIXIN = 1;
    }

    /**
     * Inherits every constant of the deprecated class, so PLAY_LIST_TYPE.TYPE_CURRENT is the same
     * value, 1, without naming the deprecated type.
     */
    public static class PLAY_LIST_TYPE extends GET_PLAY_LIST_TYPE {
    }

    public static class PLAY_STATE {
        public static final int STATE_ERROR = 7;
        public static final int STATE_FINISHED = 4;
        public static final int STATE_IDLE = 5;
        public static final int STATE_LOADING = 6;
        public static final int STATE_PAUSED = 2;
        public static final int STATE_PLAYING = 1;
        public static final int STATE_PRE_LOAD = 0;
        public static final int STATE_STOPED = 3;
    }

    public class UserStatus {
        public static final int STATUS_OFFLINE = 20;
        public static final int STATUS_ONLINE = 10;
    }

    public static class VOICELINK_RESULT {
        public static final int DeviceConfig_Error = 1;
        public static final int DeviceConfig_Timeout = 2;
        public static final int RESULT_SUCCESS = 0;
        public static final int RESULT_WIFI_CLOSED = 3;
    }
}
