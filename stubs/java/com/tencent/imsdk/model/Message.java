// Stand-in for the IM SDK (TIM), written from the app's calls: keeps state in memory.
package com.tencent.imsdk.model;

import android.text.TextUtils;

import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMMessage;

/** A received IM message with a one-line summary for notices. */
public class Message {
    private final TIMMessage message;

    Message(TIMMessage message) {
        this.message = message;
    }

    public TIMMessage getMessage() {
        return message;
    }

    public String getSummary() {
        TIMElem elem = message.getElement(0);
        if (elem instanceof TIMCustomElem && !TextUtils.isEmpty(((TIMCustomElem) elem).getDesc())) {
            return ((TIMCustomElem) elem).getDesc();
        }
        return "[自定义消息]";
    }
}
