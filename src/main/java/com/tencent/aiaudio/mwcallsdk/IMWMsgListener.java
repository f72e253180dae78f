/*
 * Receives batches of new messages of type T and returns a boolean to whoever delivers them.
 */
package com.tencent.aiaudio.mwcallsdk;

import java.util.List;

public interface IMWMsgListener<T> {
    boolean onNewMessages(List<T> msgs);
}
