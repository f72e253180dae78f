// Stand-in for the app backend's WeChat token exchange (GET /cgi-bin/app/get_wechattoken?code=..., which
// trades WeChat's auth code for the user's tokens, answer {"errcode":0,"rsp":"<token JSON>"}).
// Listens on 127.0.0.1; start() sets
// the system property backend.base.url (read by WXEntryActivity) to its address. Any non-empty code is
// accepted; tokens live 7200 s.
package com.tencent.standin;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WeChatTokenServer {
    private static HttpServer server;

    public static synchronized void start() throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/cgi-bin/app/get_wechattoken", ex -> {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                byte[] out = exchange(q.get("code")).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json");
                ex.sendResponseHeaders(200, out.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(out);
                }
            });
            server.start();
        }
        System.setProperty("backend.base.url", "http://127.0.0.1:" + server.getAddress().getPort());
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

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                try {
                    if (i > 0) m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                } catch (Exception ignored) {
                }
            }
        }
        return m;
    }

    private static void put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v);
        } catch (Exception ignored) {
        }
    }
}
