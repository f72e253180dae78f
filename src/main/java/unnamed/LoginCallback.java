package unnamed;

/**
 * QQ / 微信授权结果回调。
 */
public interface LoginCallback {
    void onComplete(Object response);

    void onError(LoginResult errorResult);

    void onCancel();
}
