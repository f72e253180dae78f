/*
 * Random UUID with the dashes removed, which leaves 32 hex characters.
 */
package unnamed;

import java.util.UUID;

/** 生成一次请求（如扫码登录轮询）用的唯一会话 id。 */
public class SessionIdHelper {
    public static String createSessionId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
