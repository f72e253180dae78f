package com.tencent.xiaowei.virtualspeaker;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;

import com.tencent.device.QLog;
import com.tencent.iot.base.CommonApplication;
import com.tencent.xiaowei.info.XWRequestInfo;
import com.tencent.xiaowei.util.VirSpakerDef;

/**
 * 发起/结束/取消一次语音请求：取音频焦点，并通过广播驱动录音(RecordDataManager、耳机引擎)和界面
 */
public class VirSpeakerAudReqHelper {
    private static final String TAG = "VirSpeakerAudReqHelper";

    /**
     * 多轮对话的上下文，回包不再依赖下一轮时清空
     */
    public static XWRequestInfo mulreqCxtInfo;

    private static final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            QLog.d(TAG, "onAudioFocusChange: " + focusChange);
        }
    };

    private static AudioManager audioManager() {
        return (AudioManager) CommonApplication.application.getSystemService(Context.AUDIO_SERVICE);
    }

    public static void processAudReq(boolean localVad) {
        processAudReq(mulreqCxtInfo, localVad);
    }

    public static void processAudReq(XWRequestInfo contextInfo, boolean localVad) {
        QLog.d(TAG, "processAudReq localVad: " + localVad + ", multi: " + (contextInfo != null));
        mulreqCxtInfo = contextInfo;
        audioManager().requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        VirSpakerDef.VirSpeakerSendBroadcast("XW_RECORD_START", null);
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_key_def_local_vad", localVad);
        bundle.putParcelable("extra_key_def_multi_req_context", contextInfo);
        VirSpakerDef.VirSpeakerSendBroadcast("action_def_msg_start_record", bundle);
    }

    /**
     * 本地VAD结束说话：发尾包结束本次请求
     */
    public static void endAudReqLocalVad() {
        VirSpakerDef.VirSpeakerSendBroadcast("action_def_msg_stop_request", null);
    }

    public static void cancelAudReq() {
        notifyStopRecord(true);
        releaseAudioFocus();
    }

    /**
     * @param cancel true时同时取消云端请求
     */
    public static void notifyStopRecord(boolean cancel) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_key_def_cancel_request", cancel);
        VirSpakerDef.VirSpeakerSendBroadcast("action_def_msg_stop_record", bundle);
    }

    public static void releaseAudioFocus() {
        audioManager().abandonAudioFocus(focusListener);
    }

    /**
     * 请求超时或耳机断开：停止录音
     */
    public static class RequestTimeoutRunnable implements Runnable {
        @Override
        public void run() {
            QLog.d(TAG, "RequestTimeoutRunnable");
            notifyStopRecord(false);
            VirSpakerDef.VirSpeakerSendBroadcast("XW_RECORD_STOP", null);
        }
    }
}
