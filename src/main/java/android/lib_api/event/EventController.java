/*
 * Keeps, for each event id (a Message's what value), the listeners subscribed to it, held through
 * weak references, and delivers each message to the still-reachable listeners for its id. A single
 * instance is created lazily. EventHandler forwards incoming messages here. The weak references
 * share one reference queue, so entries whose listener was collected can be purged when listeners
 * are added.
 */
package android.lib_api.event;

import android.os.Message;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 消息总线包含所有事件的控制器
 * 1.包含所有事件列表
 * 2.提供增加事件和删除事件的方法
 *
 * 消息总线单例模式，只有一个全局控制器
 */
public class EventController {

    private static EventController sInstance = null;

    /**
     * Adds and removes on these lists happen while synchronized on this map; handleEvent reads
     * without the lock but works on a copy.
     */
    private ConcurrentHashMap<Integer, List<WeakReference<EventListener>>> mEventListeners = null;

    /**
     * Receives each WeakReference once its listener has been garbage collected.
     */
    protected ReferenceQueue<EventListener> mListenerReferenceQueue;

    private EventController() {
        this.mEventListeners = new ConcurrentHashMap<Integer, List<WeakReference<EventListener>>>();
        this.mListenerReferenceQueue = new ReferenceQueue<>();
    }

    public static synchronized EventController getInstance() {
        if (sInstance == null) {
            sInstance = new EventController();
        }
        return sInstance;
    }

    /**
     * 增加事件
     * @param eventId 事件的id
     * @param eventListener 事件对应的监听器
     */
    public void addEventListener(int eventId, EventListener eventListener) {
        if (eventListener == null) {
            return ;
        }
        synchronized (mEventListeners) {
            List<WeakReference<EventListener>> eventListenerList = this.mEventListeners.get(eventId);
            // Cleared references are purged from every id's list, but only when this id already
            // has a list; the first listener for a new id skips the purge.
            if (eventListenerList != null) {
                Reference<?extends EventListener> ref;
                while ((ref = this.mListenerReferenceQueue.poll()) != null) {
                    for (List<WeakReference<EventListener>> listeners : this.mEventListeners.values()) {
                        listeners.remove(ref);
                    }
                }
            }
            if (eventListenerList == null) {
                eventListenerList = new ArrayList<WeakReference<EventListener>>();
                this.mEventListeners.put(eventId, eventListenerList);
            }
            // Duplicates are detected by identity, so registering the same listener twice for one
            // id keeps one entry; cleared references never match because get() returns null.
            for (WeakReference<EventListener> eventListenerRef :eventListenerList) {
                if (eventListenerRef.get() == eventListener) {
                    //存在，停止
                    return ;
                }
            }
            eventListenerList.add(new WeakReference<>(eventListener,this.mListenerReferenceQueue));
        }
    }

    /**
     * 删除事件
     * @param eventId 事件id
     * @param eventListener 事件对应的监听器
     */
    public void removeEventListener(int eventId, EventListener eventListener) {
        if (eventListener == null) {
            return;
        }

        synchronized (mEventListeners) {
            List<WeakReference<EventListener>> eventListenerList = this.mEventListeners.get(eventId);
            if (eventListenerList != null) {
                for (WeakReference<EventListener> eventListenerRef :eventListenerList) {
                    if (eventListenerRef.get() == eventListener) {
                        // Returning right after the removal means the for-each never advances over
                        // the modified list.
                        eventListenerList.remove(eventListenerRef);
                        if (eventListenerList.isEmpty()) {
                            // An id with no listeners left is dropped, so a later add builds a
                            // fresh list and re-enters the map.
                            this.mEventListeners.remove(eventId);
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * 消息处理
     * @param msg
     */
    protected void handleEvent(Message msg) {
        List<WeakReference<EventListener>> listeners = this.mEventListeners.get(msg.what);
        if (listeners != null) {
            // Iterating a copy lets a listener add or remove listeners during dispatch without
            // disturbing this loop; references whose listener was collected are skipped.
            ArrayList<WeakReference<EventListener>> listenersCopy =
                    new ArrayList<WeakReference<EventListener>>(listeners);
            Iterator<WeakReference<EventListener>> iterator = listenersCopy.iterator();
            while (iterator.hasNext()) {
                WeakReference<EventListener> temp = iterator.next();
                EventListener listener = temp.get();
                if (listener != null) {
                    listener.handleEvent(msg);
                }
            }
        }
    }
}
