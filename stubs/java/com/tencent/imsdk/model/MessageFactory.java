// Stand-in for the IM SDK (TIM), written from the app's calls: keeps state in memory.
package com.tencent.imsdk.model;

import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;

public class MessageFactory {
    /** Returns null for a message without elements or with an unknown first element. */
    public static Message getMessage(TIMMessage message) {
        if (message == null || message.getElementCount() == 0
                || message.getElement(0).getType() == TIMElemType.Invalid) {
            return null;
        }
        return new Message(message);
    }
}
