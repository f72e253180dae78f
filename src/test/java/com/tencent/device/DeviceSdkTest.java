/*
 * Runs the device SDK's static calls under Robolectric against DevicePlatform, whose JSON state
 * every test resets and then logs into. Each callback writes its result into the per-test res map,
 * and every server device list pushed to the listener is appended to lists. Results are asserted
 * only after idle() has run the main looper, so callbacks posted there have fired. The assertions
 * set what the SDK reports beside dev(i), the device JSON the platform holds, so a change must
 * show on both sides.
 */
package com.tencent.device;

import android.content.Context;
import android.lib_api.event.EventListener;
import android.lib_api.event.EventManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;

import com.tencent.device.JNICallCenter.TencentIMEngine;
import com.tencent.device.appsdk.DeviceInfo;
import com.tencent.device.appsdk.TDAIAudio;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.device.appsdk.TDDef;
import com.tencent.device.info.TXAIAudioDeviceUserInfo;
import com.tencent.device.info.TXNewAIAudioAlarmInfo;
import com.tencent.device.info.TXNewAIAudioFriendInfo;
import com.tencent.device.shadows.DevicePlatform;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The device SDK's jobs, called as the app calls them, answered by the device platform's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSdkTest {
    /**
     * ME is the uin login yields (checked against getSelfUin), SPEAKER is the din of the first
     * device in the platform's list, and FRIEND is a second account used as the share and naming
     * target.
     */
    static final long ME = 144115210000001L, SPEAKER = 6001001L, FRIEND = 144115210000003L;
    /**
     * JUnit makes a new instance per test, so res starts empty in each one; a later callback under
     * the same key overwrites the earlier value, which lets a test watch a value change.
     */
    final Map<String, Object> res = new HashMap<>();
    /**
     * One entry per onServerChange call, in arrival order, so an index tells which push a test
     * expects.
     */
    final List<DeviceInfo[]> lists = new ArrayList<>();

    /**
     * Runs only the main-looper tasks already due; anything posted with a delay needs the timed
     * idle used in the voice-link test.
     */
    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads device i live from the platform state; a missing "devices" array makes optJSONArray
     * return null and this throws.
     */
    static JSONObject dev(int i) {
        return DevicePlatform.state().optJSONArray("devices").optJSONObject(i);
    }

    /**
     * Turns a device array into its dins in order, for example "[6001001, 6001002]", so a whole
     * list compares as one string.
     */
    static String dins(DeviceInfo[] l) {
        List<Long> d = new ArrayList<>();
        for (DeviceInfo i : l) d.add(i.din);
        return d.toString();
    }

    /**
     * Looks up the first device by serial and pid, giving the DeviceInfo that unbind and OTA
     * queries take.
     */
    DeviceInfo speaker() {
        return TDAppsdk.getDeviceInfoBySerialNum("SN00000000000001", 2000000101);
    }

    /** Logs in with the placeholder app id, as LoginPresenterImpl does, and listens to the device list. */
    @Before
    public void login() {
        // Reset comes before init and login so no binding, remark or alarm left by another test
        // leaks in.
        DevicePlatform.reset();
        TDAppsdk.init(RuntimeEnvironment.getApplication());
        TDAppsdk.login("YOUR_QQ_APP_ID", "YOUR_QQ_APP_ID", "openid-1", "token-1", "", 0, "imei", e -> res.put("login", e), "1", false);
        // Registered before idling, so the list push that follows login is caught.
        TDAppsdk.registerDeviceListChange(new TDAppsdk.IDeviceListListener() {
            public void onServerChange(DeviceInfo[] l) {
                lists.add(l);
            }

            public void onNfcChange(DeviceInfo[] l) {}
        });
        idle();
        // The login callback has run by now because idle() drained the looper.
        assertEquals(0, res.get("login"));
    }

    @Test
    public void loginBringsTheAccountAndItsDevices() {
        assertEquals("1100000001", TDAppsdk.getAppId());
        assertEquals(ME, TDAppsdk.getSelfUin());
        // Asks for a fresh server list, which the listener receives as its first array.
        TencentIMEngine.updateServerDeviceList();
        idle();
        assertEquals("[6001001, 6001002]", dins(lists.get(0)));
        assertEquals("[6001001, 6001002]", dins(TDAppsdk.getServerDeviceList()));
        assertEquals("SN00000000000001", TDAppsdk.getDeviceInfo(SPEAKER).serialNum);
        assertEquals("智能音箱", TDAppsdk.getProductInfo(2000000101).deviceName);
    }

    @Test
    public void remarkAndUnbindChangeThePlatformAndComeBack() throws Exception {
        DeviceInfo speaker = speaker();
        // setRemark answers synchronously; the platform's device 0 and the first pushed list both
        // carry the new remark afterwards.
        assertTrue(TencentIMEngine.setRemark(speaker.serialNum, speaker.productId, "客厅音箱"));
        idle();
        assertEquals("客厅音箱", dev(0).getString("remark"));
        assertEquals("客厅音箱", lists.get(0)[0].remark);

        // The callback's two values are joined as "din:value" so one assertion checks both.
        TDAppsdk.unBindDevice(speaker, (din, e) -> res.put("unbind", din + ":" + e));
        idle();
        assertEquals(SPEAKER + ":0", res.get("unbind"));
        assertEquals(0, dev(0).getJSONArray("binders").length());
        // The unbind caused a second push, at index 1, in which only the other device remains.
        assertEquals("[6001002]", dins(lists.get(1)));
    }

    @Test
    public void sharingNamesAndShareTokenReachTheirCallbacks() {
        // Each fetch stores the latest user key set, overwriting the previous one, so the same key
        // shows FRIEND after sharing and not after unsharing.
        TDAIAudio.registerFetchUserInfosCallback((din, users) -> res.put("users", users.keySet().toString()));
        TDAppsdk.shareDeviceToQQ(ME, "小明", new long[]{FRIEND}, SPEAKER, "", "智能音箱", "uin=" + ME, e -> res.put("share", e));
        idle();
        assertEquals(0, res.get("share"));
        assertTrue(res.get("users").toString().contains(String.valueOf(FRIEND)));
        TDAppsdk.unBindShareDevice(ME, new long[]{FRIEND}, SPEAKER, e -> res.put("unshare", e));
        idle();
        assertEquals(0, res.get("unshare"));
        assertFalse(res.get("users").toString().contains(String.valueOf(FRIEND)));

        // The name is set and idled before getName2Uin runs, so the read sees it.
        TDAppsdk.setName2Uin(SPEAKER, FRIEND, "妈妈", 0, e -> res.put("name", e));
        idle();
        TDAppsdk.getName2Uin(SPEAKER, (e, names) -> res.put("names", e + names.get(String.valueOf(FRIEND)).mName));
        // Only the prefix is checked: the token starts with the speaker's serial.
        TDAppsdk.getDeviceShareToken(SPEAKER, (e, type, token) -> res.put("token", e + ":" + token));
        idle();
        assertEquals(0, res.get("name"));
        assertEquals("0妈妈", res.get("names"));
        assertTrue(res.get("token").toString().startsWith("0:SN00000000000001"));
    }

    @Test
    public void proxySwitchStateComesFirstAndOtaFindsTheNewVersion() {
        // Keyed by din, so the push for SPEAKER can be told from pushes for other devices.
        TDAIAudio.registerReceivePushDeviceQQMsgProxyListener((din, on) -> res.put("push" + din, on));
        TDAppsdk.setProxyQQSwitchState(1, (e, m) -> res.put("set", e));
        idle();
        TDAppsdk.getProxyQQSwitchState(SPEAKER, (on, e, m) -> res.put("get", on + ":" + e));
        // Of the callback's ten values only the first, the fourth and the eighth are kept, giving
        // "0:1:5".
        TDAppsdk.queryOTAUpdate(speaker(), 1, (e, pid, sn, need, t, d, tip, ver, size, url) -> res.put("ota", e + ":" + need + ":" + ver));
        idle();
        assertEquals(0, res.get("set"));
        assertEquals(1, res.get("push" + SPEAKER));
        assertEquals("1:0", res.get("get"));
        assertEquals("0:1:5", res.get("ota"));
    }

    @Test
    public void playListControlAndAlarms() {
        TDAIAudio.registerPlayStateChangeListener((din, st, id) -> res.put("playing", id + ":" + st.playState));
        // The answer string joins the first value with the second song's name.
        TDAIAudio.getPlayList(SPEAKER, 1, "", null, false, (e, m, items, more) -> res.put("list", e + items[1].songName));
        // The NEXT command is what makes the play-state listener report song-2 with state 1.
        TDAIAudio.sendCommonControlCmd(SPEAKER, TDDef.COMMON_CMD.COMMON_CMD_NEXT, null, (e, m) -> res.put("cmd", e));
        // Both calls are queued before one idle; the list answer still counts 1, showing it ran
        // before the delete took effect.
        TDAIAudio.getAlarmList(SPEAKER, (e, din, alarms) -> res.put("alarms", alarms.size()));
        TDAIAudio.deleteAlarm(SPEAKER, new TXNewAIAudioAlarmInfo(SPEAKER, "{\"clock_id\":1}"), (e, m, din, key, op) -> res.put("del", e));
        idle();
        assertEquals("0小幸运", res.get("list"));
        assertEquals(0, res.get("cmd"));
        assertEquals("song-2:1", res.get("playing"));
        assertEquals(1, res.get("alarms"));
        assertEquals(0, res.get("del"));
        // A fresh fetch after the delete sees an empty list.
        TDAIAudio.getAlarmList(SPEAKER, (e, din, alarms) -> res.put("alarms", alarms.size()));
        idle();
        assertEquals(0, res.get("alarms"));
    }

    @Test
    public void voiceCommandAndVoiceprintUsersAnswerTheirOwnCallbacks() {
        // The answer concatenates "ret:type" with the answer text, which here equals the response
        // proto string.
        TDAppsdk.sendAIVocCmd(7, "[\"city\"]", "[\"weather\"]", (ret, type, key, answer) -> res.put("voc", ret + ":" + type + answer));
        // The same user object is added, edited and deleted, so its tinyID names one user across
        // all three calls.
        TXAIAudioDeviceUserInfo user = new TXAIAudioDeviceUserInfo();
        user.tinyID = 9;
        user.name = "奶奶";
        TDAIAudio.addDeviceUserInfo(SPEAKER, user, (e, m, din) -> res.put("add", e));
        idle();
        // The add is idled first, so the edit targets a user that already exists.
        user.name = "外婆";
        TDAIAudio.editDeviceUserInfo(SPEAKER, user, (e, m, din) -> res.put("edit", e));
        idle();
        // Queued with the delete in one batch; the list still returns the edited name, while the
        // platform's users array ends empty.
        TDAIAudio.getDeviceUserInfoList(SPEAKER, (e, m, din, users) -> res.put("users", users.get(0).name));
        TDAIAudio.deleteDeviceUserInfo(SPEAKER, user, (e, m, din) -> res.put("delete", e));
        idle();
        assertEquals("0:7[\"weather\"]", res.get("voc"));
        assertEquals(0, res.get("add"));
        assertEquals(0, res.get("edit"));
        assertEquals("外婆", res.get("users"));
        assertEquals(0, res.get("delete"));
        assertEquals(0, dev(0).optJSONArray("users").length());
    }

    /** Wi-Fi config by sound wave with auto-bind: the serial number reaches the device, the token the bind. */
    @Test
    public void voiceLinkConfiguresAndBindsTheDevice() throws Exception {
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Auto-bind is on, so after config the SDK binds with token-3 and reports on onBindResult.
        TDAppsdk.initVoiceLink(2000000101, "token-3", "SN00000000000003", true, new TDAppsdk.IVoiceLinkListener() {
            public void onSSIDChange(String ssid) {}
            public void onNeedUpVolume() {}
            public void onNeedCloseHeadset() {}
            public void onStartVoicePlay() {}
            public void onResult(int e) {
                res.put("config", e);
            }
            public void onBindResult(int e) {
                res.put("bind", e);
            }
        });
        TDAppsdk.startVoiceLink("home", "pw", 0);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the device joins once it has heard the sound
        assertEquals(0, res.get("config"));
        assertEquals(0, res.get("bind"));
        // Device 2 is the one configured here, and its first binder is this account.
        assertEquals(ME, dev(2).getJSONArray("binders").getJSONObject(0).getLong("uin"));
    }

    /** A friend without a nickname still travels in the binder lists SoundDetailActivity receives. */
    @Test
    public void friendWithoutNicknameParcels() {
        // No nickname is set, so the parcel carries a friend with only the uin.
        TXNewAIAudioFriendInfo friend = new TXNewAIAudioFriendInfo();
        friend.qq = FRIEND;
        Parcel p = Parcel.obtain();
        friend.writeToParcel(p, 0);
        // Rewinds the parcel so CREATOR reads from the start.
        p.setDataPosition(0);
        assertEquals(FRIEND, TXNewAIAudioFriendInfo.CREATOR.createFromParcel(p).qq);
    }

    /** The main process's message bus: a client process gets the bus's messenger, an event reaches the listeners once. */
    @Test
    public void messageBusOfTheMainProcess() {
        EventManager bus = EventManager.getInstance();
        List<Integer> got = new ArrayList<>();
        EventListener listener = m -> got.add(m.what);
        // The listener takes only messages with what 1002.
        bus.getEventController().addEventListener(1002, listener);
        Bundle client = new Bundle();
        client.putInt("client_binder_id", 4242);
        // The provider's transfer call gets the client's binder id and answers with the bus's
        // binder.
        Bundle r = RuntimeEnvironment.getApplication().getContentResolver()
                .call(Uri.parse("content://com.tencent.xiaowei.event.provider/1"), "transfer", "", client);
        assertEquals(bus.getMainMessenger().getBinder(), r.getBinder("server_binder"));
        Message msg = bus.obtainMsg();
        msg.what = 1002;
        bus.sendEventMsg(msg);
        idle();
        // One entry shows the message was delivered exactly once.
        assertEquals("[1002]", got.toString());
    }
}
