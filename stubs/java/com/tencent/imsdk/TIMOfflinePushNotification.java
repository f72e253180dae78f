// Stand-in for the IM SDK (TIM), written from the app's calls: keeps state in memory.
package com.tencent.imsdk;

/** Built by TIMManager from a message that arrives while no user is logged in. */
public class TIMOfflinePushNotification {
    private final TIMMessage msg;

    public TIMOfflinePushNotification(TIMMessage msg) {
        this.msg = msg;
    }

    public TIMGroupReceiveMessageOpt getGroupReceiveMsgOpt() {
        return msg.getRecvFlag();
    }

    public String getTitle() {
        TIMMessageOfflinePushSettings s = msg.getOfflinePushSettings();
        return s != null && s.getAndroidSettings() != null ? s.getAndroidSettings().getTitle() : "";
    }

    public String getContent() {
        TIMMessageOfflinePushSettings s = msg.getOfflinePushSettings();
        return s != null ? s.getDescr() : "";
    }

    public String getConversationId() {
        return msg.getConversation() != null ? msg.getConversation().getPeer() : "";
    }

    public String getSenderIdentifier() {
        return msg.getSender();
    }

    public String getSenderNickName() {
        return msg.getSender();
    }

    public byte[] getExt() {
        TIMMessageOfflinePushSettings s = msg.getOfflinePushSettings();
        return s != null ? s.getExt() : null;
    }
}
