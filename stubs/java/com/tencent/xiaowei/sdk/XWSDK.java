// Stand-in for the voice SDK entry point (outside SDK, native cloud client). It keeps the
// listeners and login state and answers each call locally. The licence check stays in force: a
// licence is valid only if the voice cloud's key signed it, and no such key or licence exists here,
// so every login is refused through onLogin with ERROR_INVALID_LICENSE and the device never goes
// online; a voice request made while offline gets no voice id and no answer.
package com.tencent.xiaowei.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.xiaowei.info.XWAccountInfo;
import com.tencent.xiaowei.info.XWBinderInfo;
import com.tencent.xiaowei.info.XWEventLogInfo;
import com.tencent.xiaowei.info.XWLocationInfo;
import com.tencent.xiaowei.info.XWLoginInfo;
import com.tencent.xiaowei.info.XWLoginStatusInfo;
import com.tencent.xiaowei.info.XWPlayStateInfo;
import com.tencent.xiaowei.info.XWRequestInfo;
import com.tencent.xiaowei.info.XWResponseInfo;
import com.tencent.xiaowei.info.XWTTSDataInfo;

import java.util.ArrayList;
import java.util.UUID;

public class XWSDK {

    public interface AudioRequestListener {
        boolean onRequest(String voiceId, int event, XWResponseInfo rspData, byte[] extendData);
    }

    public interface OnReceiveTTSDataListener {
        boolean onReceive(String voiceId, XWTTSDataInfo data);
    }

    public interface RequestListener {
        boolean onRequest(int errorCode, XWResponseInfo rspData, byte[] extendData);
    }

    public interface OnXWLoginListener {
        void onCheckParam(int errorCode, String errorMsg);

        void onConnectedServer(int errorCode);

        void onRegister(int errorCode, int state, long value);

        void onLogin(int errorCode, String errorMsg);

        void onBinderListChange(int errorCode, ArrayList<XWBinderInfo> binderList);
    }

    public interface OnXWOnlineStatusListener {
        void onOnline();

        void onOffline();
    }

    public interface GpsListener {
        XWLocationInfo onGpsCallback();
    }

    private static final XWSDK instance = new XWSDK();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AudioRequestListener audioRequestListener;
    private OnReceiveTTSDataListener ttsDataListener;
    private OnXWOnlineStatusListener onlineStatusListener;
    private GpsListener gpsListener;
    private XWAccountInfo accountInfo;
    private XWLoginInfo loginInfo;
    private String currentVoiceId;
    private int headPhoneId;
    boolean online;

    /** The login error code of a missing or invalid licence. */
    public static final int ERROR_INVALID_LICENSE = 1;

    public static XWSDK getInstance() {
        return instance;
    }

    public void init(Context context, XWAccountInfo info) {
        accountInfo = info;
    }

    public void login(Context context, XWLoginInfo info, final OnXWLoginListener listener) {
        loginInfo = info;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConnectedServer(0);
                listener.onLogin(ERROR_INVALID_LICENSE, "invalid license");
            }
        });
    }

    void setOnline(boolean isOnline) {
        online = isOnline;
        if (onlineStatusListener != null) {
            if (isOnline) {
                onlineStatusListener.onOnline();
            } else {
                onlineStatusListener.onOffline();
            }
        }
    }

    public void setOnXWOnlineStatusListener(OnXWOnlineStatusListener listener) {
        onlineStatusListener = listener;
    }

    public void setAudioRequestListener(AudioRequestListener listener) {
        audioRequestListener = listener;
    }

    public void setOnReceiveTTSDataListener(OnReceiveTTSDataListener listener) {
        ttsDataListener = listener;
    }

    public void setGpsCallback(GpsListener listener) {
        gpsListener = listener;
    }

    public void setLoginStatus(XWLoginStatusInfo info, RequestListener listener) {
        if (listener != null) {
            listener.onRequest(0, null, null);
        }
    }

    public void setXWAccountInfo(XWAccountInfo info) {
        accountInfo = info;
    }

    /**
     * 语音请求：首包开始一次请求(事件1)，末包结束录音(事件3)并回一个空结果(事件5)
     */
    public String request(int type, byte[] data, XWRequestInfo info) {
        if (!online) {
            return null;
        }
        if (currentVoiceId == null || info == null || info.voiceRequestBegin) {
            currentVoiceId = UUID.randomUUID().toString();
            notifyAudio(currentVoiceId, 1, null);
        }
        final String voiceId = currentVoiceId;
        if (info != null && info.voiceRequestEnd) {
            currentVoiceId = null;
            notifyAudio(voiceId, 3, null);
            XWResponseInfo rsp = new XWResponseInfo();
            rsp.voiceID = voiceId;
            rsp.requestText = "";
            notifyAudio(voiceId, 5, rsp);
        }
        return voiceId;
    }

    private void notifyAudio(final String voiceId, final int event, final XWResponseInfo rsp) {
        final AudioRequestListener l = audioRequestListener;
        if (l != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    l.onRequest(voiceId, event, rsp, null);
                }
            });
        }
    }

    public boolean requestCancel(String voiceId) {
        currentVoiceId = null;
        return true;
    }

    /**
     * 文本转语音：没有云端时回一个空结果
     */
    public String requestTTS(byte[] text, final RequestListener listener) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRequest(0, new XWResponseInfo(), null);
                }
            });
        }
        return UUID.randomUUID().toString();
    }

    public int reportPlayState(XWPlayStateInfo info) {
        return info == null ? -1 : 0;
    }

    public int reportEvent(XWEventLogInfo info) {
        return 0;
    }

    public int setHeadPhoneID(int pid) {
        headPhoneId = pid;
        return 0;
    }
}
