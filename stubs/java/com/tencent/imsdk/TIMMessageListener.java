// Stand-in for the IM SDK (TIM), written from the app's calls: keeps state in memory.
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    /** Returns true to stop the message from reaching later listeners. */
    boolean onNewMessages(List<TIMMessage> msgs);
}
