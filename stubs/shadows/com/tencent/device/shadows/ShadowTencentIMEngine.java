// Stand-in for the native half of the device SDK behind TencentIMEngine (libxplatform/libtxappsdk):
// answers the natives the app's jobs call from DevicePlatform's state, through the same Java
// callbacks the native side calls. Natives not listed here keep Robolectric's default answers.
package com.tencent.device.shadows;

import static com.tencent.device.shadows.DevicePlatform.*;

import com.tencent.device.JNICallCenter.TencentIMEngine;
import com.tencent.device.appsdk.utils.ListenerHelper;
import com.tencent.device.datadef.DeviceInfo;
import com.tencent.device.datadef.ProductInfo;
import com.tencent.device.datadef.ProductNetLinkInfo;
import com.tencent.device.info.TXAIAudioDeviceUserInfo;
import com.tencent.device.info.TXAIAudioPlayInfo;
import com.tencent.device.info.TXAINewAudioPlayState;
import com.tencent.device.info.TXNewAIAudioAlarmInfo;
import com.tencent.device.info.TXNewAIAudioFriendInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

@Implements(TencentIMEngine.class)
public class ShadowTencentIMEngine {

    @Resetter
    public static void reset() {
        DevicePlatform.reset();
    }

    // ---------------- session ----------------

    @Implementation
    protected static boolean initApp(String appName) {
        state();
        return true;
    }

    @Implementation
    protected static boolean login(int appId, long qqUIN, byte[] A2, String OpenID, String token, String qt,
                                   String achInstallID, int appVersion, String packageName, String BundleID, boolean bIsLoginQQ) {
        if (appId <= 0 || OpenID == null || OpenID.isEmpty() || token == null || token.isEmpty()) {
            return false;
        }
        JSONObject s = state();
        put(s, "loggedIn", true);
        put(s, "appId", appId);
        put(s, "openId", OpenID);
        put(s, "token", token);
        put(s, "refreshToken", qt); // TDAppsdk.login passes the refresh token as qt, the account type as appVersion
        put(s, "loginType", appVersion);
        newA2();
        put(s, "playStatesDue", true); // reported with the device list the signed-in app asks for
        laterCallback("onCallbackLogin", 0);
        return true;
    }

    private static void newA2() {
        byte[] a2 = new byte[16];
        new SecureRandom().nextBytes(a2);
        StringBuilder sb = new StringBuilder();
        for (byte b : a2) sb.append(String.format("%02x", b));
        put(state(), "a2", sb.toString());
        put(state(), "a2Time", (int) (System.currentTimeMillis() / 1000));
    }

    @Implementation
    protected static void logout() {
        put(state(), "loggedIn", false);
        state().remove("a2");
    }

    @Implementation
    protected static long getSelfUin() {
        return state().optBoolean("loggedIn") ? selfUin() : 0;
    }

    @Implementation
    protected static void setShortConnectionEnable(boolean bEnable) {
        put(state(), "shortConnection", bEnable); // the SDK's requests go over short connections while true
    }

    @Implementation
    protected static byte[] getA2() {
        String a2 = state().optBoolean("loggedIn") ? state().optString("a2") : "";
        byte[] out = new byte[a2.length() / 2];
        for (int i = 0; i < out.length; i++) out[i] = (byte) Integer.parseInt(a2.substring(2 * i, 2 * i + 2), 16);
        return out;
    }

    @Implementation
    protected static int getA2ObtainTime() {
        return state().optInt("a2Time");
    }

    @Implementation
    protected static void updateAppInfoThenRenewA2(String PayToken, String Pfkey, String RefreshToken) {
        boolean ok = state().optBoolean("loggedIn");
        if (ok) newA2();
        laterCallback("OnRenewA2Result", ok ? 0 : 1);
    }

    @Implementation
    protected static int getBindLoginInfo() {
        int c = cookie();
        JSONObject s = state();
        // Read by ListenerHelper/WelcomeActivity as (err, login type, token expiry in epoch s, app id,
        // openid, access token, refresh token); the cloud keeps the token fresh for 2 h after each A2.
        laterCallback("OnGetBindLoginInfo", c, s.optBoolean("loggedIn") ? 0 : 1, s.optInt("loginType"),
                s.optInt("a2Time") + 7200, String.valueOf(s.optInt("appId")), s.optString("openId"),
                s.optString("token"), s.optString("refreshToken"));
        return c;
    }

    // ---------------- device list and products ----------------

    @Implementation
    protected static boolean updateServerDeviceList() {
        laterCallback("onDeviceListChange");
        if (state().remove("playStatesDue") != null) MusicPlatform.pushPlayStates();
        return true;
    }

    @Implementation
    protected static DeviceInfo[] getServerDeviceList() {
        List<DeviceInfo> l = new ArrayList<>();
        if (state().optBoolean("loggedIn")) for (JSONObject d : myDevices()) l.add(toDeviceInfo(d));
        return l.toArray(new DeviceInfo[0]);
    }

    @Implementation
    protected static DeviceInfo getDeviceInfoByDin(long din) {
        JSONObject d = deviceByDin(din);
        return d != null && binder(d, selfUin()) != null ? toDeviceInfo(d) : null;
    }

    @Implementation
    protected static DeviceInfo getDeviceInfoBySerialNum(String serialNumber, int pid) {
        JSONObject d = deviceBySn(serialNumber, pid);
        return d != null && binder(d, selfUin()) != null ? toDeviceInfo(d) : null;
    }

    @Implementation
    protected static ProductInfo getProductInfo(int pid) {
        JSONObject p = product(pid);
        return p == null ? null : fill(new ProductInfo(), p);
    }

    /** Callers pass the product id; the answer is the tds_ProductFetchRst broadcast. */
    @Implementation
    protected static boolean fetchProductInfo(int pid) {
        laterCallback("OnDeviceOperationRst", 0L, 5, product(pid) != null ? 0 : 1, 0L);
        return true;
    }

    @Implementation
    protected static ProductNetLinkInfo getProductNetLinkInfo(int pid) {
        JSONObject p = product(pid);
        if (p == null) return null;
        List<JSONObject> steps = list(arr(p, "netLink"));
        ProductNetLinkInfo info = new ProductNetLinkInfo();
        info.linkStepCount = steps.size();
        info.linkStepTitleList = new String[steps.size()];
        info.linkStepDescList = new String[steps.size()];
        info.linkStepImgList = new String[steps.size()];
        info.linkStepTipList = new String[steps.size()];
        for (int i = 0; i < steps.size(); i++) {
            info.linkStepTitleList[i] = steps.get(i).optString("title");
            info.linkStepDescList[i] = steps.get(i).optString("desc");
            info.linkStepImgList[i] = steps.get(i).optString("img");
            info.linkStepTipList[i] = steps.get(i).optString("tip");
        }
        return info;
    }

    @Implementation
    protected static void updateDeviceStatus() {
        for (JSONObject d : myDevices()) laterCallback("OnDeviceOperationRst", d.optLong("din"), 11, 0, 0L);
    }

    /** Device remark, the device given by serial number and product id. */
    @Implementation
    protected static boolean setRemark(String serialNum, int pid, String remark) {
        JSONObject d = deviceBySn(serialNum, pid);
        if (d == null || binder(d, selfUin()) == null) return false;
        put(d, "remark", remark);
        laterCallback("OnDeviceOperationRst", d.optLong("din"), 4, 0, 0L);
        laterCallback("onDeviceListChange");
        return true;
    }

    /** The admin unbinding resets the device (all binders go); anyone else only leaves it. */
    @Implementation
    protected static boolean unBind(String serialNum, int pid) {
        JSONObject d = deviceBySn(serialNum, pid);
        JSONObject me = d == null ? null : binder(d, selfUin());
        if (me == null) return false;
        if (me.optInt("isAdmin") == 1) put(d, "binders", new JSONArray());
        else remove(arr(d, "binders"), me);
        laterCallback("OnDeviceOperationRst", d.optLong("din"), 3, 0, 0L);
        laterCallback("onDeviceListChange");
        return true;
    }

    @Implementation
    protected static int eraseAIAppInfo(long din) {
        int c = cookie();
        JSONObject d = deviceByDin(din);
        if (d != null) {
            d.remove("playList");
            d.remove("alarms");
            d.remove("names");
        }
        laterCallback("OnEraseAIAppInfoResult", c, d != null ? 0 : 1);
        return c;
    }

    /** Answers (place name, address, latitude, longitude), as ListenerHelper's readers take them. */
    @Implementation
    protected static int getDeviceLocation(long din) {
        int c = cookie();
        JSONObject d = deviceByDin(din);
        JSONObject loc = d == null ? new JSONObject() : obj(d, "location");
        laterCallback("OnGetDeviceLocationResult", c, d != null ? 0 : 1, din, loc.optString("name"),
                loc.optString("addr"), loc.optString("lat"), loc.optString("lon"));
        return c;
    }

    /** Callers pass (place name, address, latitude, longitude). */
    @Implementation
    protected static int setDeviceLocation(long din, String name, String addr, String lat, String lon) {
        int c = cookie();
        JSONObject d = deviceByDin(din);
        if (d != null) {
            JSONObject loc = obj(d, "location");
            put(loc, "name", name);
            put(loc, "lon", lon);
            put(loc, "lat", lat);
            put(loc, "addr", addr);
            put(loc, "time", String.valueOf(System.currentTimeMillis() / 1000));
        }
        laterCallback("OnSetDeviceLocationResult", c, d != null ? 0 : 1, din);
        return c;
    }

    // ---------------- scan, Wi-Fi config and bind ----------------

    private static void bindFlow(String cmd, int result, int err, JSONObject d, long binderUin) {
        JSONObject p = d == null ? null : product(d.optInt("productId"));
        laterCallback("onDeviceBindFlow", cmd, result, err, p == null ? 0 : p.optInt("productType"),
                d == null ? 0L : d.optLong("din"), binderUin, false, d == null ? "" : d.optString("name"),
                d == null ? "" : d.optString("serialNum"), "");
    }

    /** Callers pass (pid, serial number, token). */
    @Implementation
    protected static void startDeviceScan(int pid, String sn, String token) {
        String cmd = "SD_DEVICE_BIND_FLOW_SCAN";
        if (DeviceLinks.pollScan(pid, sn, token)) return;
        JSONObject d = sn == null || sn.isEmpty() ? DeviceLinks.nearby(pid) : deviceBySn(sn, pid); // no serial: a device near the phone
        if (product(pid) == null) bindFlow(cmd, -2, 3, null, 0);
        else if (d == null) bindFlow(cmd, -5, 0, null, 0);
        else if (binder(d, selfUin()) != null) bindFlow(cmd, 5, 0, d, selfUin());
        else if (arr(d, "binders").length() > 0) bindFlow(cmd, 6, 0, d, arr(d, "binders").optJSONObject(0).optLong("uin"));
        else {
            if (!d.optBoolean("online")) put(state(), "netConfigSn", d.optString("serialNum")); // bound by the SDK once its Wi-Fi is set
            bindFlow(cmd, d.optBoolean("online") ? 4 : 1, 0, d, 0);
        }
    }

    @Implementation
    protected static void startLanDeviceScan(int pid, String sn, int maxNums) {
        startDeviceScan(pid, sn, "");
    }

    /** Callers pass (pid, serial number, ...): the device joins the network the phone is on once it has heard the sound link. */
    @Implementation
    protected static void startWifiConfig(int pid, byte[] sn, byte[] ssid, byte[] pwd, int localIp, short port, int timeout) {
        DeviceLinks.soundLink(ssid, pwd, () -> wifiSet(pid, sn));
    }

    static void wifiSet(int pid, byte[] serial) {
        byte[] sn = serial.length > 0 ? serial : state().optString("netConfigSn").getBytes(); // none given: the device in set-up
        JSONObject d = deviceBySn(new String(sn), pid);
        if (d != null) put(d, "online", true);
        bindFlow("SD_DEVICE_BIND_FLOW_CONFIG", d != null ? 0 : 2, 0, d, 0);
        if (d != null && new String(sn).equals(state().remove("netConfigSn"))) { // goes on with the scan's bind: 3 bound, 4 self, 5 other
            boolean free = arr(d, "binders").length() == 0;
            if (free) bindSelf(d);
            bindFlow("SD_DEVICE_BIND_FLOW_CONFIG", free ? 3 : binder(d, selfUin()) != null ? 4 : 5, 0, d,
                    arr(d, "binders").optJSONObject(0).optLong("uin"));
            if (free) laterCallback("onDeviceListChange");
        }
    }

    /** Callers pass (pid, serial number, bind type, product type). The first binder is the admin. */
    @Implementation
    protected static void startDeviceBind(int pid, String sn, String bindType, int productType) {
        String cmd = "SD_DEVICE_BIND_FLOW_BIND";
        JSONObject d = deviceBySn(sn, pid);
        if (d == null || !d.optBoolean("online") || binder(d, selfUin()) != null) {
            bindFlow(cmd, -1, 0, d, 0);
            return;
        }
        JSONArray binders = arr(d, "binders");
        if (binders.length() > 0) {
            bindFlow(cmd, 6, 0, d, binders.optJSONObject(0).optLong("uin"));
            return;
        }
        bindSelf(d);
        bindFlow(cmd, 0, 0, d, selfUin());
        laterCallback("OnDeviceOperationRst", d.optLong("din"), 2, 0, 0L);
        laterCallback("onDeviceListChange");
    }

    private static void bindSelf(JSONObject d) {
        if (d.optLong("din") == 0) put(d, "din", 100000L + cookie());
        JSONObject me = new JSONObject();
        put(me, "uin", selfUin());
        put(me, "isAdmin", 1);
        put(me, "nickName", state().optString("nickName"));
        put(me, "imageUrl", state().optString("headUrl"));
        put(me, "tinyId", selfUin());
        arr(d, "binders").put(me);
    }

    // ---------------- sound link, BLE and hotspot set-up (DeviceLinks) ----------------

    @Implementation
    protected static short[] convertMsg2Voice(byte[] ssid, byte[] pwd, int localIp, short port, int sampleRate) {
        return DeviceLinks.sound(ssid, pwd, sampleRate);
    }

    @Implementation
    protected static void stopSmartlink() {
        DeviceLinks.stopSoundLink();
    }

    @Implementation
    protected static void setApConfigMaxPollTime(int timeout) {
        DeviceLinks.pollFor(timeout);
    }

    /** Whether a BLE product is set up by hotspot instead, kept per product. */
    @Implementation
    protected static boolean isInApConfigWhenSupportBLELink(int pid) {
        JSONObject p = product(pid);
        return p != null && p.optBoolean("apConfigInBle");
    }

    @Implementation
    protected static void updateConfigTypeSupportBLELink(int pid, boolean flag) {
        JSONObject p = product(pid);
        if (p != null) put(p, "apConfigInBle", flag);
    }

    // ---------------- binders, sharing, names ----------------

    @Implementation
    protected static boolean fetchBinderList(long din, long iSeq, int restart, int reqCount) {
        JSONObject d = deviceByDin(din);
        List<JSONObject> bs = d == null ? new ArrayList<>() : list(arr(d, "binders"));
        long[] uins = new long[bs.size()];
        int[] types = new int[bs.size()];
        for (int i = 0; i < bs.size(); i++) {
            uins[i] = bs.get(i).optLong("uin");
            types[i] = bs.get(i).optInt("isAdmin");
        }
        laterCallback("onFetchBinderList", din, d != null ? 0 : 1, iSeq, 0, uins, types);
        return d != null;
    }

    private static JSONObject shareTarget(long a, long b) {
        JSONObject d = deviceByDin(a);
        return d != null ? d : deviceByDin(b);
    }

    private static void pushUserInfos(final long din) {
        later(() -> ListenerHelper.getInstance().onFetchUserInfos(din, userInfos(din)));
    }

    /** Callers pass the admin uin first and the device din as the fourth argument. */
    @Implementation
    protected static int shareDeviceToQQ(long din, String token, long[] uins, long count, String authKey, String qua, String nick) {
        int c = cookie();
        JSONObject d = shareTarget(count, din);
        JSONObject me = d == null ? null : binder(d, selfUin());
        boolean ok = me != null && me.optInt("isAdmin") == 1 && uins != null;
        if (ok) {
            for (long uin : uins) {
                if (binder(d, uin) != null) continue;
                JSONObject b = new JSONObject();
                put(b, "uin", uin);
                put(b, "isAdmin", 2);
                for (JSONObject f : list(arr(state(), "friends"))) {
                    if (f.optLong("qq") == uin) {
                        put(b, "nickName", f.optString("nickName"));
                        put(b, "imageUrl", f.optString("headUrl"));
                        put(b, "tinyId", f.optLong("tinyID"));
                    }
                }
                arr(d, "binders").put(b);
            }
            pushUserInfos(d.optLong("din"));
        }
        laterCallback("OnShareDeviceToQQResult", c, ok ? 0 : 1);
        return c;
    }

    @Implementation
    protected static int unBindShareDevice(long din, long[] uins, long count) {
        int c = cookie();
        JSONObject d = shareTarget(count, din);
        JSONObject me = d == null ? null : binder(d, selfUin());
        boolean ok = me != null && me.optInt("isAdmin") == 1 && uins != null;
        if (ok) {
            for (long uin : uins) {
                JSONObject b = binder(d, uin);
                if (b != null && b.optInt("isAdmin") != 1) remove(arr(d, "binders"), b);
            }
            pushUserInfos(d.optLong("din"));
        }
        laterCallback("OnUnBindShareDeviceResult", c, ok ? 0 : 1);
        return c;
    }

    @Implementation
    protected static int getDeviceShareToken(long din) {
        int c = cookie();
        JSONObject d = deviceByDin(din);
        boolean ok = d != null && binder(d, selfUin()) != null;
        laterCallback("OnGetDeviceShareToken", c, ok ? 0 : 1, 2, ok ? d.optString("serialNum") + "-" + c : "");
        return c;
    }

    /** Callers pass (device din, uin, name, timestamp). */
    @Implementation
    protected static int setName2Uin(long din, long uin, String name, long timestamp) {
        final int c = cookie();
        final JSONObject d = deviceByDin(din);
        if (d != null) put(obj(d, "names"), String.valueOf(uin), name);
        laterCallback("onSetName2Uin", c, d != null ? 0 : 1);
        if (d != null) later(() -> ListenerHelper.getInstance().onGetName2UinList(c, 0, names(d.optLong("din"))));
        return c;
    }

    // ---------------- proxy QQ and friends ----------------

    @Implementation
    protected static int setReceiveQQMsg(int on) {
        int c = cookie();
        put(state(), "proxyQQ", on);
        laterCallback("onSetReceiveQQMsg", c, 0, "");
        for (JSONObject d : myDevices()) laterCallback("OnReceivePushDeviceQQMsgProxy", d.optLong("din"), on);
        return c;
    }

    @Implementation
    protected static int getUserExtInfo(long uin) {
        int c = cookie();
        laterCallback("onGetReceiveQQMsg", c, 0, state().optInt("proxyQQ"), "");
        return c;
    }

    private static TXNewAIAudioFriendInfo[] friends(int offset, int count) {
        List<JSONObject> all = list(arr(state(), "friends"));
        List<TXNewAIAudioFriendInfo> out = new ArrayList<>();
        for (int i = Math.max(0, offset); i < all.size() && (count <= 0 || out.size() < count); i++) {
            out.add(fill(new TXNewAIAudioFriendInfo(), all.get(i)));
        }
        return out.toArray(new TXNewAIAudioFriendInfo[0]);
    }

    @Implementation
    protected static int getFriendList(int offset, int count) {
        int c = cookie();
        TXNewAIAudioFriendInfo[] page = friends(offset, count);
        int next = Math.max(0, offset) + page.length; // the app pages on from here; 0 when none are left
        laterCallback("onGetFriendList", c, 0, "", page, next < arr(state(), "friends").length() ? next : 0);
        return c;
    }

    @Implementation
    protected static int editFriendInfo(long uin, TXNewAIAudioFriendInfo info) {
        int c = cookie();
        boolean found = false;
        for (JSONObject f : list(arr(state(), "friends"))) {
            if (f.optLong("qq") == uin && info != null) {
                put(f, "remark", info.remark);
                found = true;
            }
        }
        laterCallback("onEditFriendInfo", c, found ? 0 : 1, uin, "");
        return c;
    }

    // ---------------- AI voice commands and voiceprint users ----------------

    /** Callers pass (command, request fields, response fields); the answer lists the response fields. */
    @Implementation
    protected static int sendAIVocCmd(int type, String key, String value) {
        int c = cookie();
        boolean ok = state().optBoolean("loggedIn");
        laterCallback("onSendAIVocCmd", c, ok ? 0 : 1, type, ok ? "" : "not logged in", // key: the error message
                String.valueOf(value).getBytes(StandardCharsets.UTF_8));
        return c;
    }

    /** op 1 add, 2 edit, 3 delete a device's voiceprint user, known by its tinyID. */
    private static int userOp(String callback, int op, long din, TXAIAudioDeviceUserInfo info) {
        int c = cookie();
        JSONObject d = deviceByDin(din);
        JSONObject old = null;
        if (d != null && info != null) for (JSONObject u : list(arr(d, "users"))) if (u.optLong("tinyID") == info.tinyID) old = u;
        boolean ok = d != null && info != null && (op == 1) == (old == null);
        if (ok) {
            if (old != null) remove(arr(d, "users"), old);
            if (op != 3) arr(d, "users").put(toJson(info));
        }
        laterCallback(callback, c, ok ? 0 : 1, din, ok ? "" : "no such user");
        return c;
    }

    @Implementation
    protected static int addDeviceUserInfo(long din, TXAIAudioDeviceUserInfo info) {
        return userOp("onAddDeviceUserInfo", 1, din, info);
    }

    @Implementation
    protected static int editDeviceUserInfo(long din, TXAIAudioDeviceUserInfo info) {
        return userOp("onEditDeviceUserInfo", 2, din, info);
    }

    @Implementation
    protected static int deleteDeviceUserInfo(long din, TXAIAudioDeviceUserInfo info) {
        return userOp("onDeleteDeviceUserInfo", 3, din, info);
    }

    @Implementation
    protected static int getDeviceUserInfoList(long din) {
        int c = cookie();
        JSONObject d = deviceByDin(din);
        List<TXAIAudioDeviceUserInfo> l = new ArrayList<>();
        if (d != null) for (JSONObject u : list(arr(d, "users"))) l.add(fill(new TXAIAudioDeviceUserInfo(), u));
        laterCallback("onGetDeviceUserInfoList", c, d != null ? 0 : 1, din, "", l.toArray(new TXAIAudioDeviceUserInfo[0]));
        return c;
    }

    // ---------------- OTA ----------------

    @Implementation
    protected static int queryOTAUpdate(String sn, int pid, int type) {
        int c = cookie();
        JSONObject p = product(pid);
        JSONObject ota = p == null ? null : p.optJSONObject("ota");
        JSONObject d = deviceBySn(sn, pid);
        int cur = d == null ? 0 : d.optInt("productVer");
        if (ota == null) {
            laterCallback("onQueryOtaUpdate", p == null ? 1 : 0, pid, sn, 0, "", "", "", cur, 0L, c, "");
        } else {
            int ver = ota.optInt("version");
            laterCallback("onQueryOtaUpdate", 0, pid, sn, ver > cur ? 1 : 0, ota.optString("title"),
                    ota.optString("desc"), ota.optString("tip"), ver, ota.optLong("pkgSize"), c, ota.optString("url"));
        }
        return c;
    }

    // ---------------- music and alarms ----------------

    private static void pushPlayState(JSONObject d) {
        MusicPlatform.pushPlayState(d);
    }

    @Implementation
    protected static int getPlayList(long din, int listType, String targetId, TXAINewAudioPlayState state, boolean notify) {
        return MusicPlatform.getPlayList(din, listType, targetId, notify);
    }

    /** Plays the item with the given playId (added to the list when new). */
    @Implementation
    protected static int play(long din, int mode, int type, TXAIAudioPlayInfo info, TXAINewAudioPlayState state) {
        int c = cookie();
        JSONObject d = deviceByDin(din);
        if (d == null || info == null) {
            laterCallback("onPlay", c, 1, "no device");
            return c;
        }
        JSONArray items = arr(d, "playList");
        int idx = -1;
        for (int i = 0; i < items.length(); i++) {
            if (items.optJSONObject(i).optString("playId").equals(info.playId)) idx = i;
        }
        if (idx < 0) {
            JSONObject it = new JSONObject();
            put(it, "playId", info.playId);
            put(it, "songName", info.songName);
            put(it, "singer", info.singer);
            put(it, "cover", info.cover);
            put(it, "url", info.url);
            put(it, "duration", info.duration);
            items.put(it);
            idx = items.length() - 1;
        }
        put(obj(d, "playState"), "index", idx);
        put(obj(d, "playState"), "playState", 1);
        laterCallback("onPlay", c, 0, "");
        pushPlayState(d);
        return c;
    }

    /** Plays a list from its start item playinfo (the device keeps its own queue here). */
    @Implementation
    protected static int playwithIdList(long din, String[] ids, int listId, int offset, TXAIAudioPlayInfo info, TXAINewAudioPlayState state) {
        return play(din, listId, offset, info, state);
    }

    /** text is the command word of TDDef.COMMON_CMD (继续, 暂停, 停止, 下一首, 上一首, 收藏, 取消收藏 ...). */
    @Implementation
    protected static int sendCommonContrlCMD(long din, int op, String speech, int len, String text, TXAINewAudioPlayState state) {
        int c = cookie();
        JSONObject d = deviceByDin(din);
        if (d == null) {
            laterCallback("onSendCommonContrlCMDResult", c, 1, "no device");
            return c;
        }
        JSONObject ps = obj(d, "playState");
        int n = arr(d, "playList").length();
        int idx = ps.optInt("index");
        JSONObject item = n > 0 && idx < n ? arr(d, "playList").optJSONObject(idx) : null;
        switch (String.valueOf(text)) {
            case "继续": put(ps, "playState", 1); break;
            case "暂停": put(ps, "playState", 2); break;
            case "停止": put(ps, "playState", 3); break;
            case "下一首": if (n > 0) put(ps, "index", (idx + 1) % n); put(ps, "playState", 1); break;
            case "上一首": if (n > 0) put(ps, "index", (idx + n - 1) % n); put(ps, "playState", 1); break;
            case "收藏": if (item != null) put(item, "keeped", true); break;
            case "取消收藏": if (item != null) put(item, "keeped", false); break;
            case "随机播放": put(ps, "playMode", 0); break;
            case "循环播放": put(ps, "playMode", 1); break;
            case "顺序播放": put(ps, "playMode", 2); break;
            default: break;
        }
        laterCallback("onSendCommonContrlCMDResult", c, 0, "");
        pushPlayState(d);
        return c;
    }

    // ---------------- music pay settings and the bound music account (MusicPlatform) ----------------

    @Implementation
    protected static int getPidMusicConf() {
        return MusicPlatform.getPidMusicConf();
    }

    /** Callers pass (app id, music open id, music token). */
    @Implementation
    protected static int BindQQMusicInfo(String appId, String openId, String token) {
        return MusicPlatform.bind(appId, openId, token);
    }

    @Implementation
    protected static int GetBindQQMusicInfo() {
        return MusicPlatform.getBind();
    }

    @Implementation
    protected static int GetQQMusicLoginStatusQrCode(String session) {
        return MusicPlatform.qrCode(session);
    }

    /** Callers pass (the QR code's token, app id, session). */
    @Implementation
    protected static int QQMusicLoginQrcodeAuthPoll(String qrToken, String appId, String session) {
        return MusicPlatform.poll(qrToken, appId, session);
    }

    @Implementation
    protected static int getAlarmList(long din) {
        int c = cookie();
        JSONObject d = deviceByDin(din);
        List<TXNewAIAudioAlarmInfo> l = new ArrayList<>();
        if (d != null) for (JSONObject a : list(arr(d, "alarms"))) l.add(new TXNewAIAudioAlarmInfo(din, a.toString()));
        laterCallback("onGetAlarmList", c, d != null ? 0 : 1, din, l.toArray(new TXNewAIAudioAlarmInfo[0]));
        return c;
    }

    /** op 1 add, 2 modify, 3 delete; an alarm is known by its "clock_id" (given on add). */
    @Implementation
    protected static int editAlarm(int op, long din, TXNewAIAudioAlarmInfo info) {
        int c = cookie();
        JSONObject d = deviceByDin(din);
        long key = -1;
        int err = 1;
        try {
            JSONObject alarm = new JSONObject(info.clockInfoJson);
            JSONArray alarms = arr(d, "alarms");
            key = op == 1 ? 1000L + cookie() : alarm.optLong("clock_id", -1);
            JSONObject old = null;
            for (JSONObject a : list(alarms)) if (a.optLong("clock_id") == key) old = a;
            if (op == 1 || old != null) {
                if (old != null) remove(alarms, old);
                put(alarm, "clock_id", key);
                if (op != 3) alarms.put(alarm);
                err = 0;
            }
        } catch (Exception e) {
            err = 1;
        }
        laterCallback("onEditAlarmResult", c, err, err == 0 ? "" : "bad alarm", din, key, op);
        return c;
    }

    // ---------------- speaker content: feeds, data points, C2C, access requests (SpeakerContent) ----------------

    /** Callers pass (din, timestamp, count, state). */
    @Implementation
    protected static int fetchFeedList(long din, long timeStamp, int count, int state) {
        return SpeakerContent.fetchFeedList(din, timeStamp, count, state);
    }

    @Implementation
    protected static int delFeedsRecord(long din, long timeStamp) {
        return SpeakerContent.delFeedsRecord(din, timeStamp);
    }

    @Implementation
    protected static int sendCCDataPointMsg(com.tencent.device.JNICallCenter.DataPoint dp, int cookie, long din, boolean ack, int type, int eventId) {
        return SpeakerContent.sendCCDataPointMsg(dp, cookie, din, ack);
    }

    @Implementation
    protected static int sendC2CMsg(long din, com.tencent.device.info.TXAIC2CMsg msg) {
        return SpeakerContent.sendC2CMsg(din, msg);
    }

    @Implementation
    protected static boolean authRequestByDin(long din, String account, int pid) {
        return SpeakerContent.authRequestByDin(din);
    }

    // ---------------- log upload and account cancellation ----------------

    /** Keeps the uploaded file under a new key in "miniFiles". */
    @Implementation
    protected static long uploadMiniFile(String path, int ident) {
        int c = cookie();
        boolean ok = state().optBoolean("loggedIn") && new java.io.File(path).isFile();
        String key = ok ? "file-" + c : "";
        if (ok) arr(state(), "miniFiles").put(key + " " + path);
        laterCallback("OnMiniFileTransferComplete", (long) c, ok ? 0 : 1, key, ok ? "" : "upload failed");
        return c;
    }

    @Implementation
    protected static String genDownloadMiniFileUrl(String key, int ident) {
        return "https://minifile.example/download?bid=" + ident + "&key=" + key;
    }

    /** Files a log report in "logReports". */
    @Implementation
    protected static int uploadLogs(String feedBackId, String desc) {
        int c = cookie();
        boolean ok = state().optBoolean("loggedIn");
        if (ok) arr(state(), "logReports").put(feedBackId + " " + desc);
        laterCallback("onUploadLogs", c, ok ? 0 : 1, ok ? "" : "not logged in");
        return c;
    }

    @Implementation
    protected static int UserCancellation(long lDin) {
        int c = cookie();
        put(state(), "cancelled", true);
        laterCallback("OnUserCancellation", c, 0, "");
        return c;
    }
}
