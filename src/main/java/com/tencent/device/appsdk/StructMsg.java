/*
 * Groups message payload types; the nested audio type holds only a duration.
 */
package com.tencent.device.appsdk;

/** 结构化消息。 */
public class StructMsg {
    public static class AudioStructMsg {
        /** 语音时长 */
        public long duration;

        public AudioStructMsg() {
        }
    }
}
