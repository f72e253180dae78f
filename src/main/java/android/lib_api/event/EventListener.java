package android.lib_api.event;

import android.os.Message;

/**
 * 消息监听
 */
public interface EventListener {

    /**
     * 消息处理事件
     * @param msg
     */
    void handleEvent(Message msg);
}
