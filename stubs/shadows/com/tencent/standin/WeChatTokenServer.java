// Stand-in for the WeChat sign-in service's web side, served through HostsServer:
// - the app backend's token exchange on backend.example (GET /cgi-bin/app/get_wechattoken?code=..., which
//   trades WeChat's auth code for the user's tokens, answer {"errcode":0,"rsp":"<token JSON>"}). Any
//   non-empty code is accepted; tokens live 7200 s;
// - WeChat's open API on api.weixin.qq.com: /sns/userinfo?access_token=&openid= (the account's nickname
//   and avatar URL, from wechat/auth.properties on the class path) and
//   /sns/oauth2/refresh_token?refresh_token=&grant_type=refresh_token (a fresh access token for a
//   refresh token issued here). Each answers from the tokens issued here; an unknown, expired or
//   mismatched token is refused with 200 and {"errcode":..,"errmsg":..}, the fields the app reads.
package com.tencent.standin;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class WeChatTokenServer {
    private static final Map<String, String> accessOpenIds = new ConcurrentHashMap<>(); // access token -> openid
    private static final Map<String, Long> accessExpiry = new ConcurrentHashMap<>(); // access token -> ms
    private static final Map<String, String> refreshOpenIds = new ConcurrentHashMap<>(); // refresh token -> openid

    public static synchronized void start() {
        HostsServer.start();
        HostsServer.serve("backend.example", r -> r.path.equals("/cgi-bin/app/get_wechattoken") ? exchange(r.params.get("code")) : null);
        HostsServer.serve("api.weixin.qq.com", r -> r.path.equals("/sns/userinfo") ? userInfo(r.params.get("access_token"), r.params.get("openid"))
                : r.path.equals("/sns/oauth2/refresh_token") ? refresh(r.params.get("refresh_token"), r.params.get("grant_type")) : null);
    }

    private static String exchange(String code) {
        JSONObject rsp = new JSONObject();
        if (code == null || code.isEmpty()) {
            put(rsp, "errcode", 40029); // invalid code
            put(rsp, "rsp", "{}");
            return rsp.toString();
        }
        String openId = "wx-openid-" + Integer.toHexString(code.hashCode());
        String refreshToken = UUID.randomUUID().toString();
        refreshOpenIds.put(refreshToken, openId);
        JSONObject t = issue(openId, refreshToken);
        put(t, "expires_in", "7200");
        put(t, "unionid", "union-" + openId);
        put(rsp, "errcode", 0);
        put(rsp, "rsp", t.toString());
        return rsp.toString();
    }

    /** A new access token for openId, kept with its expiry. */
    private static JSONObject issue(String openId, String refreshToken) {
        String accessToken = UUID.randomUUID().toString();
        accessOpenIds.put(accessToken, openId);
        accessExpiry.put(accessToken, System.currentTimeMillis() + 7200 * 1000L);
        JSONObject t = new JSONObject();
        put(t, "access_token", accessToken);
        put(t, "expires_in", 7200);
        put(t, "refresh_token", refreshToken);
        put(t, "openid", openId);
        put(t, "scope", "snsapi_userinfo");
        return t;
    }

    private static String refresh(String refreshToken, String grantType) {
        String openId = refreshToken == null ? null : refreshOpenIds.get(refreshToken);
        if (!"refresh_token".equals(grantType)) {
            return error(40002, "invalid grant_type");
        }
        if (openId == null) {
            return error(40030, "invalid refresh_token");
        }
        return issue(openId, refreshToken).toString();
    }

    private static String userInfo(String accessToken, String openId) {
        String owner = accessToken == null ? null : accessOpenIds.get(accessToken);
        if (owner == null) {
            return error(40001, "invalid credential, access_token is invalid");
        }
        if (!owner.equals(openId)) {
            return error(40003, "invalid openid");
        }
        if (System.currentTimeMillis() >= accessExpiry.get(accessToken)) {
            return error(42001, "access_token expired");
        }
        Properties account = new Properties();
        try (InputStream in = WeChatTokenServer.class.getClassLoader().getResourceAsStream("wechat/auth.properties")) {
            account.load(in);
        } catch (Exception ignored) {
        }
        JSONObject u = new JSONObject();
        put(u, "openid", openId);
        put(u, "nickname", account.getProperty("nickname", ""));
        put(u, "headimgurl", account.getProperty("headimgurl", ""));
        put(u, "unionid", "union-" + openId);
        return u.toString();
    }

    private static String error(int errcode, String errmsg) {
        JSONObject e = new JSONObject();
        put(e, "errcode", errcode);
        put(e, "errmsg", errmsg);
        return e.toString();
    }

    private static void put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v);
        } catch (Exception ignored) {
        }
    }
}
