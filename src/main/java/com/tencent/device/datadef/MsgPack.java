/*
 * Serializable message record filled by one of three init methods. Each method sets cookie and uin
 * plus its own payload fields. Fields that an init does not touch keep whatever values they had
 * before, so each instance is meant for one kind of message.
 */
package com.tencent.device.datadef;

import java.io.Serializable;

/**
 * 随广播 "msgpack" 传递的消息包：发送结果、收到的文本消息或原始消息。
 */
public class MsgPack implements Serializable {
    private static final long serialVersionUID = 1L;
    public int cookie;
    public long uin;
    public boolean isSuccess;
    public String content;
    public byte[] rawContent;
    public int length;

    public void initSendMsgResult(int cookie, long selfUin, boolean isSuccess) {
        this.cookie = cookie;
        this.uin = selfUin;
        this.isSuccess = isSuccess;
    }

    public void initReceivedMsg(int cookie, long srcUin, String content) {
        this.cookie = cookie;
        this.uin = srcUin;
        this.content = content;
    }

    /**
     * Stores the array reference as given; len is recorded separately and may differ from the
     * array's length.
     */
    public void initRawMsg(int cookie, long uin, byte[] content, int len) {
        this.cookie = cookie;
        this.uin = uin;
        this.rawContent = content;
        this.length = len;
    }
}
