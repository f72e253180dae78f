/*
 * Carries call commands over the IM SDK: outgoing messages go to a one-to-one or group
 * conversation, and incoming messages are handed to a single listener. init must be called first,
 * since it stores that listener and registers this object with the IM manager. Every send method
 * returns 0 straight away and reports the real outcome later through an optional callback, with
 * errors tagged as module "ImSDK".
 */
package com.tencent.aiaudio.mwcallsdk.impl;

import com.tencent.aiaudio.mwcallsdk.IMWCallback;
import com.tencent.aiaudio.mwcallsdk.IMWMsgListener;
import com.tencent.aiaudio.mwcallsdk.MWCmdChannel;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.List;

public class IMChannelImpl extends MWCmdChannel<TIMMessage> implements TIMMessageListener {
    /**
     * Receives every incoming batch; set by init and used without a null check in onNewMessages.
     */
    private IMWMsgListener<TIMMessage> msgListener;

    public IMChannelImpl() {
    }

    @Override
    public int init(IMWMsgListener<TIMMessage> listener) {
        msgListener = listener;
        // Registration happens after the listener is stored, so onNewMessages never runs before
        // msgListener has been assigned.
        TIMManager.getInstance().addMessageListener(this);
        return 0;
    }

    @Override
    public int sendC2CMessage(String identifier, TIMMessage message, final IMWCallback<TIMMessage> cb) {
        // The conversation is looked up by peer identifier on every send; a null cb drops the
        // result, but the message is still sent.
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, identifier)
                .sendMessage(message, new TIMValueCallBack<TIMMessage>() {
                    @Override
                    public void onError(int code, String desc) {
                        if (cb == null) {
                            return;
                        }

                        cb.onError("ImSDK", code, desc);
                    }

                    @Override
                    public void onSuccess(TIMMessage message) {
                        if (cb == null) {
                            return;
                        }

                        cb.onSuccess(message);
                    }
                });

        return 0;
    }

    @Override
    public int sendOnlineC2CMessage(String identifier, TIMMessage message, final IMWCallback<TIMMessage> cb) {
        // Same flow as sendC2CMessage, but it uses the IM SDK's online-message send call instead
        // of the regular one.
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, identifier)
                .sendOnlineMessage(message, new TIMValueCallBack<TIMMessage>() {
                    @Override
                    public void onError(int code, String desc) {
                        if (cb == null) {
                            return;
                        }

                        cb.onError("ImSDK", code, desc);
                    }

                    @Override
                    public void onSuccess(TIMMessage message) {
                        if (cb == null) {
                            return;
                        }

                        cb.onSuccess(message);
                    }
                });
        return 0;
    }

    @Override
    public int sendGroupMessage(String identifier, TIMMessage message, final IMWCallback<TIMMessage> cb) {
        // Same flow as sendC2CMessage, except that the identifier names a group conversation.
        TIMManager.getInstance().getConversation(TIMConversationType.Group, identifier)
                .sendMessage(message, new TIMValueCallBack<TIMMessage>() {
                    @Override
                    public void onError(int code, String desc) {
                        if (cb == null) {
                            return;
                        }

                        cb.onError("ImSDK", code, desc);
                    }

                    @Override
                    public void onSuccess(TIMMessage message) {
                        if (cb == null) {
                            return;
                        }

                        cb.onSuccess(message);
                    }
                });

        return 0;
    }

    @Override
    public int sendOnlineGroupMessage(String identifier, TIMMessage message, final IMWCallback<TIMMessage> cb) {
        // Group form of the online send; a null cb skips both outcomes, as in the other send
        // methods.
        TIMManager.getInstance().getConversation(TIMConversationType.Group, identifier)
                .sendOnlineMessage(message, new TIMValueCallBack<TIMMessage>() {
                    @Override
                    public void onError(int code, String desc) {
                        if (cb != null) {
                            cb.onError("ImSDK", code, desc);
                        }
                    }

                    @Override
                    public void onSuccess(TIMMessage message) {
                        if (cb != null) {
                            cb.onSuccess(message);
                        }
                    }
                });
        return 0;
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        // The whole list is passed on unchanged, even when it is empty.
        msgListener.onNewMessages(list);
        // Returning false tells the IM SDK the messages were not consumed here, so other
        // registered message listeners still receive them.
        return false;
    }
}
