// Stand-in for the music side of the device platform (reached through the device SDK's native
// libraries): each speaker's play state and play mode, its current list, history and favourites,
// each product's music pay settings, and the account's bound music account with the music
// service's QR-code sign-in. It keeps its state in DevicePlatform's JSON and answers through the
// SDK's Java callbacks. The account's music membership ("musicVip") is unpaid unless a test sets it.
package com.tencent.device.shadows;

import static com.tencent.device.shadows.DevicePlatform.*;

import com.tencent.device.info.TXAIAudioPlayInfo;
import com.tencent.device.info.TXAINewAudioPlayState;
import com.tencent.device.info.TXMusicConfInfo;
import com.tencent.standin.MusicAppService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class MusicPlatform {
    private MusicPlatform() {
    }

    /** Reports each bound device's play state, as the platform does once the signed-in app asks for its devices. */
    static void pushPlayStates() {
        for (JSONObject d : myDevices()) if (d.has("playState")) pushPlayState(d);
    }

    static void pushPlayState(JSONObject d) {
        List<JSONObject> items = list(arr(d, "playList"));
        JSONObject ps = obj(d, "playState");
        int idx = ps.optInt("index");
        JSONObject item = idx >= 0 && idx < items.size() ? items.get(idx) : null;
        TXAINewAudioPlayState st = new TXAINewAudioPlayState();
        st.appName = "音乐";
        st.playState = ps.optInt("playState", 5);
        st.playMode = ps.optInt("playMode", 2); // 0 shuffle, 1 one song, 2 in order
        st.playID = item == null ? "tmp" : item.optString("playId");
        st.playUrl = item == null ? "" : item.optString("url");
        if (item != null && st.playState == 1) { // the history keeps the songs played, latest first
            JSONArray h = new JSONArray().put(st.playID);
            for (Object id : toList(arr(d, "history"))) if (!st.playID.equals(id)) h.put(id);
            put(d, "history", h);
        }
        laterCallback("onReceivePlayState", d.optLong("din"), st, item == null ? null : fill(new TXAIAudioPlayInfo(), item));
    }

    private static List<Object> toList(JSONArray a) {
        List<Object> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.opt(i));
        return l;
    }

    /** listType 1: the current list from targetId on, or with notify the page before it; 2: history; 3: favourites. */
    static int getPlayList(long din, int listType, String targetId, boolean notify) {
        int c = cookie();
        JSONObject d = deviceByDin(din);
        List<JSONObject> items = d == null ? new ArrayList<>() : list(arr(d, "playList")), out = new ArrayList<>();
        if (listType == 2 && d != null) {
            for (Object id : toList(arr(d, "history"))) for (JSONObject it : items) if (it.optString("playId").equals(id)) out.add(it);
        } else if (listType == 3) {
            for (JSONObject it : items) if (it.optBoolean("keeped")) out.add(it);
        } else if (d != null) {
            int at = 0;
            for (int i = 0; i < items.size(); i++) if (items.get(i).optString("playId").equals(targetId)) at = i;
            out = notify ? items.subList(0, at) : items.subList(at, items.size());
        }
        TXAIAudioPlayInfo[] l = new TXAIAudioPlayInfo[out.size()];
        for (int i = 0; i < l.length; i++) l[i] = fill(new TXAIAudioPlayInfo(), out.get(i));
        laterCallback("onGetPlayList", c, d != null ? 0 : 1, "", l, false);
        return c;
    }

    /** Each product's pay settings, read by the app as ret, vip_info.vip_flag and vip_pay_page. */
    static int getPidMusicConf() {
        int c = cookie();
        List<TXMusicConfInfo> l = new ArrayList<>();
        for (JSONObject p : list(arr(state(), "products"))) {
            JSONObject vip = new JSONObject(), pay = new JSONObject();
            put(vip, "vip_flag", state().optBoolean("musicVip") ? 1 : 0);
            put(vip, "vip_pay_page", p.optString("vipPayPage"));
            put(pay, "ret", 0);
            put(pay, "vip_info", vip);
            l.add(new TXMusicConfInfo(p.optInt("productId"), pay.toString()));
        }
        boolean ok = state().optBoolean("loggedIn");
        laterCallback("OnGetMusicPayInfo", c, ok ? 0 : 1, ok ? "" : "not logged in", l.toArray(new TXMusicConfInfo[0]));
        return c;
    }

    /** Binds the music account the music service issued the token for; an empty open id unbinds. */
    static int bind(String appId, String openId, String token) {
        int c = cookie();
        JSONObject acc = MusicAppService.account(openId, token);
        if (openId == null || openId.isEmpty()) state().remove("musicAccount");
        else if (acc != null) {
            put(acc, "appId", appId);
            put(acc, "token", token);
            put(state(), "musicAccount", acc);
        }
        boolean ok = openId == null || openId.isEmpty() || acc != null;
        laterCallback("OnBindMusicInfoResult", c, ok ? 0 : 1, ok ? "" : "invalid music token");
        return c;
    }

    /** Read by the app as (bound, open id, -, token, head url, nick name, membership, -, -). */
    static int getBind() {
        JSONObject a = state().optJSONObject("musicAccount");
        boolean b = a != null;
        laterCallback("OnGetBindMusicInfoResult", b, b ? a.optString("openId") : "", "", b ? a.optString("token") : "",
                b ? a.optString("headUrl") : "", b ? a.optString("nickName") : "", b && state().optBoolean("musicVip"), "", "");
        return cookie();
    }

    /** A QR code for the music service's sign-in: the code's token, and its page as a URL. */
    static int qrCode(String session) {
        int c = cookie();
        JSONObject qr = new JSONObject();
        put(qr, "session", session);
        put(qr, "token", UUID.randomUUID().toString());
        put(state(), "musicQr", qr);
        laterCallback("onGetQQMusicLoginStatusQrCode", c, 0, "", qr.optString("token"), "https://music-login.example/qr?token=" + qr.optString("token"));
        return c;
    }

    /** The music app's user scanned the code and let it sign in with the account and token given. */
    public static boolean approveQr(String qrToken, String openId, String accessToken) {
        JSONObject qr = state().optJSONObject("musicQr");
        if (qr == null || !qr.optString("token").equals(qrToken)) return false;
        put(qr, "openId", openId);
        put(qr, "accessToken", accessToken);
        return true;
    }

    /** Answers the sign-in once the code's user has approved it. */
    static int poll(String qrToken, String appId, String session) {
        int c = cookie();
        JSONObject qr = state().optJSONObject("musicQr");
        boolean ok = qr != null && qr.optString("token").equals(qrToken) && qr.optString("session").equals(session) && qr.has("openId");
        if (ok) state().remove("musicQr");
        laterCallback("onQQMusicLoginQrcodeAuthPoll", c, ok ? 0 : 1, ok ? "" : "not approved", ok ? qr.optString("openId") : "",
                ok ? qr.optString("accessToken") : "", ok ? System.currentTimeMillis() / 1000 + 7200 : 0L, ok ? appId : "");
        return c;
    }
}
