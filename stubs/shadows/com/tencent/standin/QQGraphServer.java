// Stand-in for the QQ sign-in service's profile API on graph.qq.com (GET
// /user/get_user_info?access_token=&oauth_consumer_key=&openid=), served through HostsServer. It answers
// for the account that the QQ sign-in stand-in (stubs/java/com/tencent/tauth/Tencent.java) issues from
// qq/auth.properties on the class path: {"ret":0,"msg":"","nickname":..,"figureurl_qq_1":..,
// "figureurl_qq_2":..}. Any other token or openid is refused with 200 and {"ret":<non-zero>,"msg":..},
// the field the app reads.
package com.tencent.standin;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Properties;

public class QQGraphServer {
    public static synchronized void start() {
        HostsServer.start();
        HostsServer.serve("graph.qq.com", r -> r.path.equals("/user/get_user_info")
                ? userInfo(r.params.get("access_token"), r.params.get("openid")) : null);
    }

    private static String userInfo(String accessToken, String openId) throws Exception {
        Properties account = new Properties();
        try (InputStream in = QQGraphServer.class.getClassLoader().getResourceAsStream("qq/auth.properties")) {
            account.load(in);
        }
        JSONObject u = new JSONObject();
        if (accessToken == null || openId == null || !accessToken.equals(account.getProperty("access_token"))) {
            u.put("ret", 100016).put("msg", "access token check failed");
        } else if (!openId.equals(account.getProperty("openid"))) {
            u.put("ret", -1).put("msg", "invalid openid");
        } else {
            u.put("ret", 0).put("msg", "")
                    .put("nickname", account.getProperty("nickname", ""))
                    .put("figureurl_qq_1", account.getProperty("figureurl_qq_1", ""))
                    .put("figureurl_qq_2", account.getProperty("figureurl_qq_2", ""));
        }
        return u.toString();
    }
}
