/*
 * Hands out Handlers: one built lazily for the main looper, and one per name for background
 * HandlerThreads that are created on first request and kept in a map. Both methods are
 * synchronized, so two callers asking for the same new name get the same thread.
 */
package com.tencent.iot.earphone.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 主线程Handler与按名字复用的后台线程Handler
 */
public class HandlerUtils {

    private static Handler mainHandler;
    private static final Map<String, Handler> handlers = new HashMap<>();

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * 空名字或主线程名返回主线程Handler；其它名字相同的调用共用一个后台线程
     */
    public static synchronized Handler getHandler(String name) {
        if (TextUtils.isEmpty(name) || name.equals(Looper.getMainLooper().getThread().getName())) {
            return getMainHandler();
        }
        String key = name;
        Handler handler = handlers.get(key);
        if (handler == null) {
            // The thread is started before getLooper(), which would otherwise return null. It is
            // never quit or removed from the map.
            HandlerThread thread = new HandlerThread(key);
            thread.start();
            handler = new Handler(thread.getLooper());
            handlers.put(key, handler);
        }
        return handler;
    }
}
