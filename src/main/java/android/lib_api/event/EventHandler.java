/*
 * A Handler that passes every message it receives to the EventController it was built with, then
 * to Handler's default handling. Only one instance is kept: the controller passed to later
 * getInstance calls is ignored once the first has been created.
 */
package android.lib_api.event;

import android.os.Handler;
import android.os.Message;

/**
 * 消息处理器
 */
class EventHandler extends Handler {

    private EventController eventController = null;

    private static EventHandler sInstance = null;

    private EventHandler(EventController eventController) {
        this.eventController = eventController;
    }

    // 传入一个EventController对象instance
    public static EventHandler getInstance(EventController instance) {
        if (sInstance == null) {
            sInstance = new EventHandler(instance);
        }
        return sInstance;
    }

    @Override
    public void handleMessage(Message msg) {
        if (this.eventController != null) {
            this.eventController.handleEvent(msg);
        }
        super.handleMessage(msg);
    }
}
