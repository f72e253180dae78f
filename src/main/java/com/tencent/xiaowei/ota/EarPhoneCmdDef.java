/*
 * Holds the command codes of the earphone OTA protocol and the names of UI events about an
 * update's progress. The integer codes are the first byte of each frame: EarphoneOTADataManager
 * writes the same values into outgoing frames and switches on them when a reply arrives.
 */
package com.tencent.xiaowei.ota;

/**
 * Only constants live here. The codes count down from 0xFE for start to 0xF7 for cancel, so each
 * byte in that range of eight names one step.
 */
public class EarPhoneCmdDef {

    public static final String UI_EVENT_EARPHONE_OTA_PROGRESS   = "UI_EVENT_EARPHONE_OTA_PROGRESS";
    public static final String UI_EVENT_EARPHONE_OTA_SUCCESS    = "UI_EVENT_EARPHONE_OTA_SUCCESS";
    public static final String UI_EVENT_EARPHONE_OTA_FAIL       = "UI_EVENT_EARPHONE_OTA_FAIL";
    public static final String UI_EVENT_EARPHONE_OTA_CANCEL     = "UI_EVENT_EARPHONE_OTA_CANCEL";
    public static final String UI_EVENT_EARPHONE_BATTERY_LOW    = "UI_EVENT_EARPHONE_BATTERY_LOW"; //电量低

    /**
     * OTA 开始
     */
    public static final int OTA_CMD_START = 0xFE;

    /**
     * OTA 配置
     */
    public static final int OTA_CMD_CONFIG = 0xFD;

    /**
     * OTA 获取断点
     */
    public static final int OTA_CMD_GET_BREAK_POINTER = 0xFC;

    /**
     * OTA 传输数据
     */
    public static final int OTA_CMD_TRANSFER_DATA = 0xFB;

    /**
     * OTA 分段数据校验
     */
    public static final int OTA_CMD_SEGMENT_CHECK = 0xFA;


    /**
     * OTA 固件校验
     */
    public static final int OTA_CMD_CRC_CHECK = 0xF9;

    /**
     * OTA 结果上报
     */
    public static final int OTA_CMD_RESULT = 0xF8;


    /**
     * OTA 取消
     */
    public static final int OTA_CMD_CANCEL_OTA = 0xF7;
}
