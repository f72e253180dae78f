// Stand-in for the IM SDK (TIM), written from the app's calls: keeps state in memory.
package com.tencent.imsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-memory IM: conversations and messages live in this process. A message sent to the logged-in
 * user (or a group) is delivered back to the registered listeners; messages from other users come
 * in through receiveMessage (the stand-in's server side). A message that arrives while nobody is
 * logged in goes to the offline push listener.
 */
public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();

    private final Map<String, TIMConversation> conversations = new HashMap<>();
    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private TIMSdkConfig sdkConfig;
    private TIMUserConfig userConfig;
    private TIMOfflinePushListener offlinePushListener;
    private String loginUser;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public boolean init(Context context, TIMSdkConfig config) {
        if (context == null || config == null || config.getSdkAppId() <= 0) {
            return false;
        }
        this.context = context.getApplicationContext();
        this.sdkConfig = config;
        return true;
    }

    public void setUserConfig(TIMUserConfig config) {
        userConfig = config;
    }

    public void login(String identifier, String userSig, final TIMCallBack cb) {
        if (sdkConfig == null) {
            post(cb, 6013, "sdk not initialized");
        } else if (TextUtils.isEmpty(identifier) || TextUtils.isEmpty(userSig)) {
            post(cb, 6017, "invalid identifier or userSig");
        } else {
            // Another login on this process forces the previous user offline.
            if (loginUser != null && !loginUser.equals(identifier) && userConfig != null
                    && userConfig.getUserStatusListener() != null) {
                final TIMUserStatusListener l = userConfig.getUserStatusListener();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onForceOffline();
                    }
                });
            }
            loginUser = identifier;
            post(cb, 0, null);
        }
    }

    public void logout(TIMCallBack cb) {
        if (loginUser == null) {
            post(cb, 6014, "not logged in");
        } else {
            loginUser = null;
            post(cb, 0, null);
        }
    }

    public String getLoginUser() {
        return loginUser == null ? "" : loginUser;
    }

    /** Seconds between server and local time; the in-memory server runs on the local clock. */
    public long getServerTimeDiff() {
        return 0;
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    public void setOfflinePushListener(TIMOfflinePushListener listener) {
        offlinePushListener = listener;
    }

    public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
        String key = type + "/" + peer;
        TIMConversation c = conversations.get(key);
        if (c == null) {
            c = new TIMConversation(type, peer);
            conversations.put(key, c);
        }
        return c;
    }

    public synchronized List<TIMConversation> getConversationList() {
        return Collections.unmodifiableList(new ArrayList<>(conversations.values()));
    }

    void send(TIMConversation conv, final TIMMessage msg, boolean store, final TIMValueCallBack<TIMMessage> cb) {
        if (loginUser == null) {
            if (cb != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onError(6014, "not logged in");
                    }
                });
            }
            return;
        }
        msg.stamp(conv, loginUser, true);
        if (store) {
            conv.add(msg);
        }
        if (cb != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    cb.onSuccess(msg);
                }
            });
        }
        // The logged-in user is a member of every group it talks to, and a C2C message to oneself
        // comes back too.
        if (conv.getType() == TIMConversationType.Group || loginUser.equals(conv.getPeer())) {
            dispatch(msg);
        }
    }

    /**
     * Server side of the stand-in: a message from sender arrives in the given conversation type
     * (for C2C the conversation peer is the sender; for groups, groupId).
     */
    public void receiveMessage(String sender, TIMConversationType type, String groupId, final TIMMessage msg) {
        String peer = type == TIMConversationType.C2C ? sender : groupId;
        TIMConversation conv = getConversation(type, peer);
        msg.stamp(conv, sender, loginUser != null && loginUser.equals(sender));
        conv.add(msg);
        if (loginUser != null) {
            dispatch(msg);
        } else if (offlinePushListener != null) {
            final TIMOfflinePushListener l = offlinePushListener;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    l.handleNotification(new TIMOfflinePushNotification(msg));
                }
            });
        }
    }

    private void dispatch(TIMMessage msg) {
        final List<TIMMessage> list = new ArrayList<>();
        list.add(msg);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (TIMMessageListener l : listeners) {
                    if (l.onNewMessages(list)) {
                        break;
                    }
                }
            }
        });
    }

    private void post(final TIMCallBack cb, final int code, final String desc) {
        if (cb == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    cb.onSuccess();
                } else {
                    cb.onError(code, desc);
                }
            }
        });
    }
}
