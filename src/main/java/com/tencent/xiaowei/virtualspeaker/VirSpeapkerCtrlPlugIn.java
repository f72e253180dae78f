/*
 * Sets up the speaker's control side once the virtual speaker goes online, as a lazily created
 * singleton holding the music-stream AudioManager. plugIn initialises control and audio focus,
 * creates a player manager and then installs four listeners. Player auto-wake-ups start a voice
 * request after 500 ms. Volume commands are mapped onto STREAM_MUSIC, and peer messages that read
 * or set the volume are answered. Incoming TTS chunks are saved under a per-context file name and
 * passed to TTSManager.
 */
package com.tencent.xiaowei.virtualspeaker;

import android.content.Context;
import android.media.AudioManager;

import com.tencent.device.QLog;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.earphone.utils.FileUtils;
import com.tencent.iot.earphone.utils.HandlerUtils;
import com.tencent.xiaowei.control.XWeiAudioFocusManager;
import com.tencent.xiaowei.control.XWeiCommon;
import com.tencent.xiaowei.control.XWeiControl;
import com.tencent.xiaowei.info.XWCCMsgInfo;
import com.tencent.xiaowei.info.XWRequestInfo;
import com.tencent.xiaowei.info.XWTTSDataInfo;
import com.tencent.xiaowei.player.XWeiPlayerMgr;
import com.tencent.xiaowei.sdk.XWCCMsgManager;
import com.tencent.xiaowei.sdk.XWSDK;
import com.tencent.xiaowei.tts.TTSManager;
import com.tencent.xiaowei.util.VolumeUtil;

/**
 * 控制模块入口
 */

public class VirSpeapkerCtrlPlugIn {

    private String TAG = "VirSpeapkerCtrlPlugIn";

    static private VirSpeapkerCtrlPlugIn gInstance;
    private AudioManager mAudioManager;
    private VirSpeapkerCtrlPlugIn()
    {
        mAudioManager = (AudioManager) CommonApplication.application.getSystemService(Context.AUDIO_SERVICE);
    }
    /**
     * Double-checked lazy creation; the constructor fetches the AudioManager once for all later
     * volume work.
     */
    static public VirSpeapkerCtrlPlugIn getInstance(){
        if(gInstance == null)
        {
            synchronized (VirSpeapkerCtrlPlugIn.class)
            {
                if(gInstance == null)
                {
                    gInstance = new VirSpeapkerCtrlPlugIn();
                }
            }
        }
        return gInstance;
    }

    public void plugIn()
    {
        XWeiControl.getInstance().init();
        XWeiAudioFocusManager.getInstance().init(CommonApplication.application);
        // 播放器
        final XWeiPlayerMgr mPlayerMgr = new XWeiPlayerMgr(CommonApplication.application);
        XWeiControl.getInstance().setXWeiPlayerMgr(mPlayerMgr);

        XWeiPlayerMgr.setPlayerEventListener(new VirSpeakerPlayerMgrAdapter() {
            @Override
            public void onAutoWakeup(int from, final String contextId,final int speakTimeout,
                                     final int silentTimeout, final long requestParam) {
                // Carries the context and the timeouts from the wake-up and marks the start of a
                // voice request. The request runs 500 ms later on the main handler, with true as
                // the second argument.
                final XWRequestInfo contextInfo = new XWRequestInfo();
                contextInfo.contextId = contextId;
                contextInfo.silentTimeout = silentTimeout;
                contextInfo.speakTimeout = speakTimeout;
                contextInfo.requestParam = requestParam;
                contextInfo.voiceRequestBegin = true;
                QLog.e(TAG, "OnSupplement contextInfo: " + contextInfo.toString());
                HandlerUtils.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VirSpeakerAudReqHelper.processAudReq(contextInfo, true);
                    }
                }, 500);
            }
        });
        // 音量控制
        XWeiControl.getInstance().getCommonTool().setOnVolumeChangeListener(new XWeiCommon.OnVolumeChangeListener() {
            @Override
            public void onSilence(boolean isSilence) {
                // Muting sets the volume to 0, and unmuting sets half the maximum with integer
                // division, for example a maximum of 15 gives 7. The level before muting is not
                // restored.
                if (isSilence) {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
                } else {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, AudioManager.FLAG_SHOW_UI);
                }
            }

            @Override
            public void onChangeVolume(boolean isVolumeUp, double volume) {
                VolumeUtil.setVolume(mAudioManager, isVolumeUp, (float) volume);
            }
        });

        XWCCMsgManager.initC2CMsgModule();
        XWCCMsgManager.setOnReceiveC2CMsgListener(new XWCCMsgManager.OnReceiveC2CMsgListener() {
            @Override
            public void onReceiveC2CMsg(final long contextId, final XWCCMsgInfo ccMsgInfo) {
                if (ccMsgInfo.businessName.equals("ai.internal.xiaowei.GetVolumeMsg")) {
                    // The reply body is the volume as decimal text, for example 40 becomes the
                    // bytes of "40", sent back to the same context id.
                    int deviceVolume = VolumeUtil.getVolume(mAudioManager);
                    QLog.d(TAG, "GetVolume " + deviceVolume);
                    XWCCMsgInfo ccMsgInfoSend = new XWCCMsgInfo();
                    ccMsgInfoSend.businessName = "ai.internal.xiaowei.Cur100VolMsg";
                    ccMsgInfoSend.msgBuf = Integer.toString(deviceVolume).getBytes();
                    XWCCMsgManager.sendCCMsg(contextId, ccMsgInfoSend, new XWCCMsgManager.OnSendCCMsgListener() {
                        @Override
                        public void onResult(long val, int errCode) {
                            QLog.d(TAG, "sendCCMsg result to: " + val + " errCode: " + errCode);
                        }
                    });
                } else if (ccMsgInfo.businessName.equals("ai.internal.xiaowei.SetVolumeMsg")) {
                    // The body is parsed as decimal text and applied with false as the direction
                    // flag; a null body is ignored.
                    if (ccMsgInfo.msgBuf != null) {
                        int deviceVolume = Integer.valueOf(new String(ccMsgInfo.msgBuf));
                        VolumeUtil.setVolume(mAudioManager, false, deviceVolume);
                    }
                }
            }
        });

        XWSDK.getInstance().setOnReceiveTTSDataListener(new XWSDK.OnReceiveTTSDataListener() {

            @Override
            public boolean onReceive(String contextId, XWTTSDataInfo ttsDataInfo) {

                // A null chunk is only logged; the listener returns true in every case.
                if(ttsDataInfo == null)
                {
                    QLog.d(TAG, "OnReceiveTTSData voiceId: " + contextId + " ; ttsData is null");
                }
                else{

                    QLog.e(TAG, "OnReceiveTTSData voiceId: " + contextId + " ; ttsData is end: " + ttsDataInfo.isEnd + "; " + (ttsDataInfo.data == null ? "ttsData.data is null" : ttsDataInfo.data.length));

                    byte[] ttsBytes = ttsDataInfo.data;
                    // Only non-empty chunks are written to a file in the common root directory
                    // named after the context id, so all chunks of one reply go to the same file
                    // name.
                    if(ttsBytes != null && ttsBytes.length > 0)
                    {
                        QLog.d(TAG, "OnReceiveTTSData voiceId: " + contextId + " ; ttsData: " + (ttsDataInfo == null ? "null" : ttsDataInfo.seq));
                        FileUtils.write(FileUtils.getCommonRootDir(CommonApplication.application), contextId + "_tts.opus", ttsDataInfo.data, true);
                    }
                    else{
                        if(ttsBytes == null) {
                            QLog.d(TAG, "OnReceiveTTSData voiceId: " + contextId + " ; ttsBytes is null");
                        }
                        if(ttsBytes != null && ttsBytes.length <= 0){
                            QLog.d(TAG, "OnReceiveTTSData voiceId: " + contextId + " ; ttsBytes length is 0");
                        }
                    }


                    // Every non-null chunk, including empty or end chunks, still goes to
                    // TTSManager.
                    TTSManager.getInstance().write(ttsDataInfo);
                }

                return true;
            }
        });
    }
}
