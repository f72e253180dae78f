/*
 * Implements SdkEventListener with an empty body for every callback, so registering it ignores all
 * SDK events. A subclass can override only the events it needs.
 */
package com.tencent.xiaowei.virtualspeaker;

import com.tencent.xiaowei.info.XWBinderInfo;

import java.util.ArrayList;

import unnamed.SdkEventListener;

public class VirSpeakerSdkEvtListenAdapter implements SdkEventListener {
    public void onUploadRegInfo(int result){}
    @Override
    public void onOnlineSuccess(long yunId, String wifiSn, String accountId){}
    @Override
    public void onOfflineSuccess(){}
    @Override
    public void onRecordVolumeChange(float volume){}
    @Override
    public void onTextRecoginze(String text){}
    @Override
    public void onStopRecord(){}
    @Override
    public void onLoginComplete(int result){}
    @Override
    public void onBinderListChange(int errorcode, ArrayList<XWBinderInfo> deviceInfos){}
}
