/*
 * Plain data holder for one voice-assistant feed message: the spoken question and its audio
 * address, the pushed answer, device id, timestamp, session, the skill and intent that handled it,
 * an optional binary payload, type codes, an image address, a redirect address and intent-slot
 * details. It has no behaviour beyond construction and a debug string.
 */
package com.tencent.device.appsdk;

import com.tencent.device.info.TXAIAudioPlayInfo;
import com.tencent.device.info.TXAIIntentSlotInfo;

import java.util.Arrays;

public class AIFeedInfo {
    public String questionStr;// 语音消息内容
    public String questionUrl;// 语音消息播放地址
    public String answerStr; // 后台推送倒音响的string信息
    public long din;// 设备din
    public long timestamp;// 消息时间戳
    public String sessionId;// sessionId
    public String appName;// 处理feed的skill名称
    public String appId;// 处理feed的skill id
    public String intentName;// 处理feed的意图名称
    public byte extendBuf[];// 该feed关联的二进制数据
    public int feedType;// feed的type
    public int appType;// 处理feed 的appType
    public String picUrl;// 语音对应的图片
    public String redirectUrl; //消息跳转url
    @Deprecated
    public int extendBufType;
    @Deprecated
    public TXAIAudioPlayInfo[] musicInfos;
    public TXAIIntentSlotInfo mIntentSlotInfo;

    public AIFeedInfo() {
    }

    /**
     * Sets only the fields it takes as parameters. The rest (appId, extendBuf, feedType, appType,
     * picUrl, redirectUrl, extendBufType) stay null or 0 until assigned directly.
     */
    public AIFeedInfo(long din, long timestamp, String questionStr, String questionUrl, String answerStr, String sessionId, String appName, String intentName, TXAIAudioPlayInfo[]
            musicInfos, TXAIIntentSlotInfo slotInfo) {
        this.questionStr = questionStr;
        this.questionUrl = questionUrl;
        this.answerStr = answerStr;
        this.din = din;
        this.timestamp = timestamp;
        this.sessionId = sessionId;
        this.appName = appName;
        this.intentName = intentName;
        this.musicInfos = musicInfos;
        mIntentSlotInfo = slotInfo;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for a null extendBuf or musicInfos, so the debug string
        // never fails on those. Each musicInfos element is shown through its own toString.
        // mIntentSlotInfo is not part of the output.
        return "AIFeedInfo{" +
                "questionStr='" + questionStr + '\'' +
                ", questionUrl='" + questionUrl + '\'' +
                ", answerStr='" + answerStr + '\'' +
                ", din=" + din +
                ", timestamp=" + timestamp +
                ", sessionId='" + sessionId + '\'' +
                ", appName='" + appName + '\'' +
                ", appId='" + appId + '\'' +
                ", intentName='" + intentName + '\'' +
                ", extendBuf=" + Arrays.toString(extendBuf) +
                ", feedType=" + feedType +
                ", appType=" + appType +
                ", picUrl='" + picUrl + '\'' +
                ", redirectUrl='" + redirectUrl + '\'' +
                ", extendBufType=" + extendBufType +
                ", musicInfos=" + Arrays.toString(musicInfos) +
                '}';
    }
}
