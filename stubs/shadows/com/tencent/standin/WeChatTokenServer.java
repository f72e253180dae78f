// Stand-in for the app backend's WeChat token exchange on backend.example (GET
// /cgi-bin/app/get_wechattoken?code=..., which trades WeChat's auth code for the user's tokens, answer
// {"errcode":0,"rsp":"<token JSON>"}), served through HostsServer. Any non-empty code is accepted;
// tokens live 7200 s.
package com.tencent.standin;

import org.json.JSONObject;

import java.util.UUID;

public class WeChatTokenServer {
    public static synchronized void start() {
        HostsServer.start();
        HostsServer.serve("backend.example", r -> r.path.equals("/cgi-bin/app/get_wechattoken") ? exchange(r.params.get("code")) : null);
    }

    private static String exchange(String code) {
        JSONObject rsp = new JSONObject();
        if (code == null || code.isEmpty()) {
            put(rsp, "errcode", 40029); // invalid code
            put(rsp, "rsp", "{}");
            return rsp.toString();
        }
        String openId = "wx-openid-" + Integer.toHexString(code.hashCode());
        JSONObject t = new JSONObject();
        put(t, "access_token", UUID.randomUUID().toString());
        put(t, "expires_in", "7200");
        put(t, "refresh_token", UUID.randomUUID().toString());
        put(t, "openid", openId);
        put(t, "unionid", "union-" + openId);
        put(rsp, "errcode", 0);
        put(rsp, "rsp", t.toString());
        return rsp.toString();
    }

    private static void put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v);
        } catch (Exception ignored) {
        }
    }
}
