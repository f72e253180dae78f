// Stand-in for the QQ Connect SDK entry class (outside SDK; QQ sign-in service). There is no QQ app:
// login answers at once, on the main thread, the way QQ would: with the account of the data file
// qq/auth.properties on the class path (result=ok|cancel, openid, access_token, expires_in in s),
// or a user cancel without it. The session (openid, token, absolute expiry) is kept in memory and in
// the preferences file "qq_connect_session", so a later checkLogin sees it.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Properties;

public class Tencent {
    private static boolean permissionGranted;
    private final String appId;
    private final SharedPreferences prefs;
    private String openId;
    private String accessToken;
    private long expiresAt;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.prefs = context.getSharedPreferences("qq_connect_session", Context.MODE_PRIVATE);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static void setIsPermissionGranted(boolean granted, String model) {
        permissionGranted = granted;
    }

    /** Results already reach the listener from login; nothing is pending here. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /** expiresIn: seconds from now, as text. */
    public void setAccessToken(String token, String expiresIn) {
        this.accessToken = token;
        try {
            this.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
        } catch (NumberFormatException e) {
            this.expiresAt = 0;
        }
        prefs.edit().putString("openid", openId).putString("token", token).putLong("expires_at", expiresAt).apply();
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** Seconds left of the session. */
    public long getExpiresIn() {
        return Math.max(0, (expiresAt - System.currentTimeMillis()) / 1000L);
    }

    public void loadSession() {
        openId = prefs.getString("openid", null);
        accessToken = prefs.getString("token", null);
        expiresAt = prefs.getLong("expires_at", 0);
    }

    public void logout() {
        openId = null;
        accessToken = null;
        expiresAt = 0;
        prefs.edit().clear().apply();
    }

    public void checkLogin(final IUiListener listener) {
        final boolean valid = isSessionValid();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(result(valid ? 0 : 100014, null));
            }
        });
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final Properties answer = new Properties();
        try (InputStream in = Tencent.class.getClassLoader().getResourceAsStream("qq/auth.properties")) {
            if (in != null) {
                answer.load(in);
            }
        } catch (Exception ignored) {
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (!permissionGranted || !"ok".equals(answer.getProperty("result"))) {
                    listener.onCancel();
                    return;
                }
                setOpenId(answer.getProperty("openid"));
                setAccessToken(answer.getProperty("access_token"), answer.getProperty("expires_in", "0"));
                listener.onComplete(result(0, answer));
            }
        });
        return 0;
    }

    private static JSONObject result(int ret, Properties answer) {
        JSONObject json = new JSONObject();
        try {
            json.put("ret", ret);
            if (answer != null) {
                json.put("openid", answer.getProperty("openid"));
                json.put("access_token", answer.getProperty("access_token"));
                json.put("expires_in", answer.getProperty("expires_in"));
            }
        } catch (Exception ignored) {
        }
        return json;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
