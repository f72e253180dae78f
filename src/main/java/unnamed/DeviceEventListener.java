package unnamed;

import com.tencent.device.JNICallCenter.AIAudioEngine;
import com.tencent.device.info.TXAIAudioPlayInfo;
import com.tencent.device.info.TXAINewAudioPlayState;

import java.util.HashMap;

/**
 * Device events for a screen. Two senders use it: DeviceEventManager (current device and play
 * state) and SoundPresenter (binders, names and switches of one sound device). Each screen
 * overrides the events it shows; the others do nothing.
 */
public interface DeviceEventListener {
    // DeviceEventManager
    default void onCurrentDeviceChanged() {
    }

    default void onPlayStateChanged(TXAIAudioPlayInfo playInfo, TXAINewAudioPlayState playState, boolean changed) {
    }

    default void onPlayerStopped() {
    }

    default void onPlayStateUpdated(TXAIAudioPlayInfo playInfo, TXAINewAudioPlayState playState) {
    }

    // SoundPresenter
    default void onUserInfosFetched(long din, HashMap<Long, AIAudioEngine.UserInfo> userInfos) {
    }

    default void onDeviceQQMsgProxyChanged(long din, int type) {
    }

    default void onUserInfosUpdated(HashMap<Long, AIAudioEngine.UserInfo> userInfos) {
    }

    default void onDeviceUnbound(long din) {
    }

    default void onName2UinListResult(int errorCode, HashMap<String, AIAudioEngine.NameUinBindInfo> name2Uin) {
    }

    default void onSetName2UinResult(long uin, String name, int errorCode) {
    }

    default void onUnBindResult(long din, int errorCode) {
    }

    default void onDeviceLocation(String location) {
    }

    default void onOtaRedPoint(boolean show) {
    }

    default void onShareDeviceSuccess(HashMap<Long, AIAudioEngine.UserInfo> userInfos) {
    }

    default void onUnBindShareSuccess(HashMap<Long, AIAudioEngine.UserInfo> userInfos) {
    }

    default void onProxyQQSwitchClosed() {
    }

    default void onProxyQQSwitchState(int state) {
    }
}
