/*
 * Handles the voice SDK's audio-request callbacks for the virtual speaker. It tracks the voice id
 * of the request that is recording, broadcasts recording progress and stop notices, and hands each
 * final response either to QQ Music or to XWeiControl. onRequest dispatches by event code. A start
 * event stores requestVoiceId, and a silence or final-response event stops recording only when its
 * id matches, clearing the stored id each time. A receiver for a stop-request action does the same
 * stop and clear from outside. dealRsp serves both the SDK path and onMsgCallback, and it always
 * ends by recording a statistics entry.
 */
package com.tencent.xiaowei.virtualspeaker;

import android.os.Build;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.device.QLog;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.earphone.EarPhoneCtrEngine;
import com.tencent.iot.earphone.statistics.StatisticsManager;
import com.tencent.iot.earphone.utils.HandlerUtils;
import com.tencent.iot.log.XWLog;
import com.tencent.iot.utils.LoginUtil;
import com.tencent.xiaowei.control.XWeiControl;
import com.tencent.xiaowei.info.XWResGroupInfo;
import com.tencent.xiaowei.info.XWResourceInfo;
import com.tencent.xiaowei.info.XWResponseInfo;
import com.tencent.xiaowei.ota.EarphoneOTAManager;
import com.tencent.xiaowei.qqmusicapi.QQMusicClient;
import com.tencent.xiaowei.qqmusicapi.QQMusicFliter;
import com.tencent.xiaowei.sdk.XWSDK;
import com.tencent.xiaowei.util.VirSpakerDef;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ForegroundBroadcaster;
import unnamed.XWSdkManager;

public class VirSpeakerAudRspListener implements XWSDK.AudioRequestListener, ForegroundBroadcaster.ForegroundStateCallback {

    private String TAG = "VirSpeakerAudRsp";

    /**
     * Voice id of the request that owns the current recording. It is set at event 1 and reset to
     * null by any of the three stop paths.
     */
    private String requestVoiceId;

    /**
     * Lets another component end the current recording. On the stop-request action it tells the
     * helper to stop, broadcasts XW_RECORD_STOP and forgets the voice id, without checking which
     * request is active.
     */
    private  final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            QLog.d(TAG, "action: " + action);
            if("action_def_msg_stop_request".equalsIgnoreCase(action)){
                VirSpeakerAudReqHelper.notifyStopRecord(false);
                VirSpakerDef.VirSpeakerSendBroadcast("XW_RECORD_STOP", null);
                requestVoiceId = null;
            }
        }
    };
    
    private QQMusicClient qqMusicClient;

    /**
     * Registers the stop receiver at construction. On API 33 and above it is registered as not
     * exported; below that it is guarded by the app's internal broadcast permission. Any
     * registration exception is caught and ignored, so the listener still handles SDK events
     * without the external stop.
     */
    public VirSpeakerAudRspListener(){
        qqMusicClient = QQMusicClient.getInstance();
        try {
            IntentFilter vFilter = new IntentFilter();
            vFilter.addAction("action_def_msg_stop_request");
            if (Build.VERSION.SDK_INT >= 33) {
                CommonApplication.application.registerReceiver(broadcastReceiver, vFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                CommonApplication.application.registerReceiver(broadcastReceiver, vFilter, CommonApplication.INNER_BROADCAST_PERMISSION, null);
            }

        }catch (Exception e){}
    }
    /**
     * Handles events by number: 0 is only logged, 1 and 2 go to XWeiControl with the same code, 3
     * is silence, 4 carries JSON in extraData, and 5 is the final response. Returns true for every
     * event, including unknown codes.
     */
    @Override
    public boolean onRequest(String voiceId, int event, XWResponseInfo rspData, byte[] extraData){
        switch (event){
            case 0:
                QLog.w(TAG, "ON_IDLE");
                break;
            case 1:
                QLog.w(TAG, "ON_REQUEST_START："+voiceId);
                // Remembering the owner here lets later silence or response events for other voice
                // ids pass without stopping this recording.
                requestVoiceId = voiceId;
                XWeiControl.getInstance().processResponse(voiceId, 1, rspData, extraData);

                break;
            case 2:
                QLog.w(TAG, "ON_SPEAK");
                XWeiControl.getInstance().processResponse(voiceId, 2, rspData, extraData);
                break;
            case 3:
                QLog.w(TAG, "ON_SILENT: " + voiceId);
                onSilence(voiceId, rspData, extraData);
                break;
            case 4:
                // Event 4 carries JSON such as {"event":"Recognize","text":"..."}. Only Recognize
                // is rebroadcast as XW_RECORDING with the partial text, RecognizeEnd does nothing,
                // and malformed JSON is only printed.
                String extroData = new String(extraData);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(extroData);
                    String eventName = jsonObject.getString("event");
                    if(eventName.compareToIgnoreCase("Recognize") == 0){
                        String txt = jsonObject.getString("text");
                        Bundle bundle = new Bundle();
                        bundle.putString("text", txt);
                        if(!TextUtils.isEmpty(txt)){
                            QLog.w(TAG, "VirSpeakerAudRspListener ON_RECOGNIZE txt: " + txt);
                        }
                        // The broadcast is sent even when the text is empty; only the log line is
                        // skipped.
                        VirSpakerDef.VirSpeakerSendBroadcast("XW_RECORDING", bundle);
                    }else if(eventName.compareToIgnoreCase("RecognizeEnd") == 0){
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                // Stops recording only when this response belongs to the stored request, compared
                // case-insensitively. Responses for other ids still go through dealRsp.
                if(!TextUtils.isEmpty(requestVoiceId) && requestVoiceId
                        .equalsIgnoreCase(voiceId)){
                    VirSpeakerAudReqHelper.notifyStopRecord(false);
                    VirSpakerDef.VirSpeakerSendBroadcast("XW_RECORD_STOP", null);
                    requestVoiceId = null;
                }
                dealRsp(voiceId, rspData, extraData);
                // Audio focus is released after every final response, whether or not it matched
                // the stored request.
                VirSpeakerAudReqHelper.releaseAudioFocus();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Takes a response relayed back from the music app in a Bundle with keys voiceId,
     * response_info and extend_data. It is passed straight to dealRsp, without the voice-id check
     * or the audio focus release done for event 5.
     */
    public void onMsgCallback(Bundle bundle) {
        QLog.e(TAG, "onMsgCallback from music app");
        if (bundle == null) {
            return;
        }
        String voiceId = bundle.getString("voiceId");
        int  event = bundle.getInt("event");

        XWResponseInfo rspData = bundle.getParcelable("response_info");
        byte[] extraData = bundle.getByteArray("extend_data");

        dealRsp(voiceId, rspData, extraData);
    }

    /**
     * Unlike events 1 and 2, silence reaches XWeiControl only when its voice id matches the stored
     * request. A silence for any other id is dropped entirely.
     */
    private void onSilence(String voiceId, XWResponseInfo rspData, byte[] extraData) {
        if(!TextUtils.isEmpty(requestVoiceId) && requestVoiceId
                                .equalsIgnoreCase(voiceId)){
            VirSpeakerAudReqHelper.notifyStopRecord(false);
            VirSpakerDef.VirSpeakerSendBroadcast("XW_RECORD_STOP", null);
            XWeiControl.getInstance().processResponse(voiceId, 3, rspData, extraData);
            requestVoiceId = null;
        }
    }


    /**
     * Routes a response in one of two ways. If QQMusicFliter reports QQ Music mode and a music
     * skill, QQ Music gets it; otherwise XWeiControl processes it. Statistics are recorded after
     * either branch.
     */
    private void dealRsp(String voiceId, XWResponseInfo rspData, byte[] extraData) {
        if (rspData == null) {
            XWLog.d(TAG, "dealRsp voiceId:" + voiceId + "; rspData: null");
        } else {
            XWLog.d(TAG, "dealRsp voiceId:" + voiceId + " text:" + rspData.requestText + (rspData.resultCode != 0 ? " 错误码："+rspData.resultCode : "")
                    + " skillName:" + rspData.appInfo.name + "; rspData: " + rspData);
        }
        //对请求进行 QQ 音乐处理
        if (QQMusicFliter.useQQMusicModeAndIsMusicSkill(qqMusicClient, rspData)) {
            QLog.d(TAG, "QQMusic ProcessResponse，ota running is " + EarphoneOTAManager.isOtaRunning);
            // While an earphone OTA is running, a music response is neither sent to QQ Music nor
            // passed to XWeiControl.
            if (!EarphoneOTAManager.isOtaRunning) {
                QQMusicFliter.letQQMusicProcessResponse(qqMusicClient, rspData);
                // The TTS broadcast runs 800 ms after the hand-off to QQ Music, on the handler
                // HandlerUtils returns for the current thread's name. It is sent only if QQ Music
                // is installed when the delay ends.
                HandlerUtils.getHandler(Thread.currentThread().getName()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (QQMusicClient.isMusicInstalled) {
                            playTTS(rspData);
                        }
                    }
                }, 800);

            }
        }else {
                //非QQ音乐，播放SDK的播报内容
                QLog.d(TAG, "XWeiControl ProcessResponse ");
                if (null == rspData
                        || null == rspData.context
                        || TextUtils.isEmpty(rspData.context.ID) ) {
                    //只有返回的结果不再依赖下一轮的信息，才清空context
                    VirSpeakerAudReqHelper.mulreqCxtInfo = null;
                }
                // A null or context-free response has already cleared the stored multi-turn
                // context before it is processed here.
                XWeiControl.getInstance().processResponse(voiceId, rspData, extraData);
        }
        behaviorEarPhoneStatistics(voiceId, rspData);
    }

    /**
     * Broadcasts the content of format-2 resources as XW_TTS. The break leaves only the inner
     * loop, so the last group holding a format-2 resource wins: groups A with "a" and B with "b"
     * send "b". Nothing is sent if no such text is found or it is empty.
     */
    private void playTTS(XWResponseInfo responseInfo){
        String tts = null;
        XWResGroupInfo[] groups=responseInfo.resources;
        if (groups == null) return;
        for(XWResGroupInfo group:groups){
            if (group == null || group.resources == null) continue;
            for(XWResourceInfo resource:group.resources){
                if(resource.format==2){
                    tts=resource.content;
                    break;
                }
            }
        }
        if(tts == null || tts.isEmpty()){
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("tts",tts);
        XWSdkManager.sendBroadcast2("XW_TTS", bundle);
    }

    /**
     * Logs one earphone_query_content record with the answer and voice id, the device pid and
     * address, and the question and skill fields. Without BLE earphone info, the pid falls back to
     * the app's stored product id and the address to a serial derived from the account openid. Any
     * exception is caught and printed, so statistics never interrupt response handling.
     */
    private void behaviorEarPhoneStatistics(String voiceId, XWResponseInfo rspData){
        try{
            EarPhoneCtrEngine.EarPhoneInfoInBle earPhoneInfoInBle = EarPhoneCtrEngine.getInstance(CommonApplication.application).getEarPhoneInfo();
            int pid = earPhoneInfoInBle == null ? CommonApplication.earphoneProductId : earPhoneInfoInBle.pidInBle;
            LoginUtil.AccountInfo accountInfo = LoginUtil.getAccountInfo(CommonApplication.application);
            //没有耳机信息时用openid替代mac
            String mac = earPhoneInfoInBle == null ? XWSdkManager.getInstance().normalizeSerial(accountInfo.mOpenID) : earPhoneInfoInBle.btMacAddrInBle;
            String questionText = rspData.requestText;
            String appName = rspData.appInfo.name;
            String appId = rspData.appInfo.ID;
            String intentName = rspData.appInfo.name;

            StatisticsManager.behaviorStatistics("earphone_query_content", "answer=" + rspData.toString() + "$voiceId=" + voiceId
                    , "pid=" + pid + "$mac=" + mac
                    , "question=" + questionText + "$appName=" + appName + "$appId=" + appId + "$intentName=" + intentName);

        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
