package android.lib_api.event;

/**
 * 方法接口
 * 用于注册事件和解绑事件
 */
public interface HandleMsgListener {
    /**
     * 绑定事件
     */
    void registerEvent();

    /**
     * 解绑事件
     */
    void unRegisterEvent();
}
