/*
 * Pair of audio and video flag ints fixed in the constructor. MWCallInvitation fills it from the
 * two fields of the protocol's DeviceAbility message.
 */
package com.tencent.aiaudio.mwcallsdk;

/** 设备音视频能力标志 */
public class MWDeviceAbility {
    private int audioFlags;
    private int videoFlags;

    public MWDeviceAbility(int audioFlags, int videoFlags) {
        this.audioFlags = audioFlags;
        this.videoFlags = videoFlags;
    }

    public int getAudioFlags() {
        return audioFlags;
    }

    public int getVideoFlags() {
        return videoFlags;
    }
}
