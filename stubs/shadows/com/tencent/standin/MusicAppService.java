// Stand-in for the music app's API service (another app, package com.tencent.qqmusic, that
// QQMusicClient binds through IQQMusicApi): its signed-in account, a small player over its song
// list (play states 4 playing, 5 paused, 6 stopped), favourites, and the third-party sign-in
// (requestAuth) that checks the caller's signed request and hands back a token for its account,
// encrypted to the caller's key. Account, songs and its keys come from
// stubs/resources/music_app.json. install() makes the package known and hands this binder to
// bindService, as the start does for the virtual speaker; scanQr() is its user scanning a sign-in
// QR code of the device platform.
package com.tencent.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Base64;

import com.tencent.device.shadows.MusicPlatform;
import com.tencent.qqmusic.third.api.contract.IQQMusicApi;
import com.tencent.qqmusic.third.api.contract.IQQMusicApiCallback;
import com.tencent.qqmusic.third.api.contract.IQQMusicApiEventListener;
import com.tencent.xiaowei.qqmusicapi.RSAUtils;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class MusicAppService extends IQQMusicApi.Stub {
    private static JSONObject app;
    private static final Map<String, String> tokens = new HashMap<>(); // token issued -> open id
    private final List<IQQMusicApiEventListener> listeners = new ArrayList<>();
    private final Set<String> favourites = new HashSet<>();
    private int index, playState = 6;
    private long playedMs, startedAt;

    public static void install(Application a) {
        PackageInfo p = new PackageInfo();
        p.packageName = "com.tencent.qqmusic";
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = p.packageName;
        shadowOf(a.getPackageManager()).installPackage(p);
        ComponentName c = new ComponentName(p.packageName, "com.tencent.qqmusic.third.api.QQMusicApiService");
        shadowOf(a).setComponentNameAndServiceForBindServiceForIntent(new Intent(c.getClassName()).setComponent(c), c, new MusicAppService());
    }

    static synchronized JSONObject app() {
        if (app == null) {
            try (InputStream in = MusicAppService.class.getResourceAsStream("/music_app.json")) {
                app = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException("music app state: " + e, e);
            }
        }
        return app;
    }

    private static synchronized String issueToken() {
        String t = UUID.randomUUID().toString();
        tokens.put(t, app().optJSONObject("account").optString("openId"));
        return t;
    }

    /** The account behind a token this service issued, or null. */
    public static synchronized JSONObject account(String openId, String token) {
        JSONObject acc = app().optJSONObject("account");
        try {
            return openId != null && openId.equals(tokens.get(token)) ? new JSONObject(acc.toString()) : null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Its user scans a sign-in QR code (its page URL carries the code's token) and approves it. */
    public static boolean scanQr(String qrUrl) {
        return MusicPlatform.approveQr(Uri.parse(qrUrl).getQueryParameter("token"), app().optJSONObject("account").optString("openId"), issueToken());
    }

    private JSONObject song() {
        return app().optJSONArray("songs").optJSONObject(index);
    }

    private long position() {
        return playState == 4 ? playedMs + System.currentTimeMillis() - startedAt : playedMs;
    }

    private void play(int state, int to) throws RemoteException {
        int n = app().optJSONArray("songs").length();
        to = (to + n) % n;
        boolean songChanged = to != index;
        playedMs = songChanged || state == 6 ? 0 : position();
        startedAt = System.currentTimeMillis();
        index = to;
        playState = state;
        for (IQQMusicApiEventListener l : new ArrayList<>(listeners)) {
            Bundle b = new Bundle();
            b.putInt("playState", playState);
            l.onEvent("API_EVENT_PLAY_STATE_CHANGED", b);
            if (songChanged) {
                b = new Bundle();
                b.putString("playSong", song().toString());
                l.onEvent("API_EVENT_PLAY_SONG_CHANGED", b);
            }
        }
    }

    private static Bundle code(int code, String error) {
        Bundle b = new Bundle();
        b.putInt("code", code);
        if (error != null) b.putString("error", error);
        return b;
    }

    @Override
    public Bundle execute(String action, Bundle params) throws RemoteException {
        Bundle out = code(0, null);
        switch (action) {
            case "openQQMusic": break;
            case "playMusic": case "resumeMusic": play(4, index); break;
            case "pauseMusic": play(5, index); break;
            case "stopMusic": play(6, index); break;
            case "skipToNext": play(4, index + 1); break;
            case "skipToPrevious": play(4, index - 1); break;
            case "getCurrentSong": out.putString("data", song().toString()); break;
            case "getCurrTime": out.putLong("data", position()); break;
            default: return code(1, "unknown action " + action);
        }
        return out;
    }

    @Override
    public void executeAsync(String action, Bundle params, IQQMusicApiCallback callback) throws RemoteException {
        Bundle out = code(0, null);
        switch (action) {
            case "addToFavourite": favourites.addAll(params.getStringArrayList("midList")); break;
            case "removeFromFavourite": favourites.removeAll(params.getStringArrayList("midList")); break;
            case "playSongId": {
                String id = params.getStringArrayList("songIdList").get(0);
                int at = -1;
                for (int i = 0; i < app().optJSONArray("songs").length(); i++) if (app().optJSONArray("songs").optJSONObject(i).optString("id").equals(id)) at = i;
                if (at < 0) out = code(1, "no such song");
                else play(4, at);
                break;
            }
            case "requestAuth": out = auth(params.getString("encryptString")); break;
            default: out = execute(action, params);
        }
        callback.onReturn(out);
    }

    /** The caller sent {nonce, sign} encrypted to this app's key, signed with its own key. */
    private static Bundle auth(String encrypted) {
        try {
            String priv = app().optString("privateKey"), caller = app().optString("appPublicKey");
            JSONObject req = new JSONObject(new String(RSAUtils.decryptByPrivateKey(Base64.decode(encrypted, Base64.NO_WRAP), priv), StandardCharsets.UTF_8));
            String nonce = req.getString("nonce");
            if (!RSAUtils.verify(nonce.getBytes(StandardCharsets.UTF_8), caller, req.getString("sign"))) return code(1, "caller not verified");
            JSONObject rsp = new JSONObject().put("openId", app().optJSONObject("account").optString("openId")).put("openToken", issueToken())
                    .put("expireTime", System.currentTimeMillis() / 1000 + 7200).put("nonce", nonce)
                    .put("sign", RSAUtils.sign(nonce.getBytes(StandardCharsets.UTF_8), priv));
            Bundle out = code(0, null);
            out.putString("encryptString", Base64.encodeToString(RSAUtils.encryptByPublicKey(rsp.toString().getBytes(StandardCharsets.UTF_8), caller), Base64.NO_WRAP));
            return out;
        } catch (Exception e) {
            return code(1, "bad request: " + e);
        }
    }

    @Override
    public Bundle registerEventListener(List<String> events, IQQMusicApiEventListener listener) {
        listeners.add(listener);
        return code(0, null);
    }

    @Override
    public Bundle unregisterEventListener(List<String> events, IQQMusicApiEventListener listener) {
        listeners.remove(listener);
        return code(0, null);
    }
}
