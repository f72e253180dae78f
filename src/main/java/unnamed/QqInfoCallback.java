/*
 * Single-method callback carrying a return code and two strings.
 */
package unnamed;

/** QQ 用户信息（头像、昵称）回调。 */
public interface QqInfoCallback {
    void onUserInfo(int ret, String icon, String nick);
}
