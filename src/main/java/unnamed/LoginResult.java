package unnamed;

/**
 * 登录失败/结果信息：错误码、登录方式（"wechat" 或 qq）、提示文字。
 */
public class LoginResult {
    public int errorCode;
    public String loginType;
    public String message;

    public LoginResult(int errorCode, String loginType, String message) {
        this.errorCode = errorCode;
        this.loginType = loginType;
        this.message = message;
    }
}
