/*
 * Abstract message transport, generic in the message type T. init registers the listener for
 * incoming messages. The send methods target one user or one group, each with a separate online
 * variant, and every send reports through an IMWCallback typed with T.
 */
package com.tencent.aiaudio.mwcallsdk;

/** 信令通道：返回0表示已开始发送，结果在cb中。 */
public abstract class MWCmdChannel<T> {
    public abstract int init(IMWMsgListener<T> listener);

    public abstract int sendC2CMessage(String identifier, T message, IMWCallback<T> cb);

    public abstract int sendOnlineC2CMessage(String identifier, T message, IMWCallback<T> cb);

    public abstract int sendGroupMessage(String identifier, T message, IMWCallback<T> cb);

    public abstract int sendOnlineGroupMessage(String identifier, T message, IMWCallback<T> cb);
}
