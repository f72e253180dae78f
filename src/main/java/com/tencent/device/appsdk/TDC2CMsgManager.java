/*
 * Routes one-to-one messages between callers and the native IM engine through static shared state.
 * sendC2CMsg hands a message to the engine and parks the caller's result listener under the
 * returned serial number until onSendC2CMsgResult arrives with that number. Incoming messages are
 * fanned out to every listener registered by the two setters, with each callback posted through
 * ListenerHelper rather than run inline.
 */
package com.tencent.device.appsdk;

import android.support.v4.util.LongSparseArray;
import android.util.Log;

import com.tencent.device.JNICallCenter.TencentIMEngine;
import com.tencent.device.appsdk.utils.ListenerHelper;
import com.tencent.device.info.TXAIC2CMsg;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class TDC2CMsgManager {
    private static final String TAG = "TDC2CMsgManager";
    /**
     * Pending send callbacks keyed by engine serial number; each entry is removed when its result
     * arrives, so a result reaches its listener at most once.
     */
    private static final LongSparseArray<OnSendC2CMsgListener> mSendC2CMsgListeners = new LongSparseArray();
    /**
     * Listeners are only ever added here, never removed; the same listener added twice is notified
     * twice.
     */
    private static CopyOnWriteArrayList<OnReceiveC2CMsgListener> mOnReceiveC2CMsgArrayList = new CopyOnWriteArrayList();
    private static CopyOnWriteArrayList<OnReceiveS2CMsgListener> mOnReceiveS2CMsgArrayList = new CopyOnWriteArrayList();

    public interface OnReceiveC2CMsgListener {
        void onReceiveC2CMsg(long from, TXAIC2CMsg msg);
    }

    public interface OnReceiveS2CMsgListener {
        void onReceiveS2CMsg(TXAIC2CMsg msg);
    }

    public interface OnSendC2CMsgListener {
        void onResult(long userId, int errorCode);
    }

    /**
     * A serial number of zero or less means the engine did not take the message: the listener gets
     * error -1 at once, on the caller's thread, and nothing is stored. A null listener still
     * sends, but its result is dropped.
     */
    public static void sendC2CMsg(long user_id, TXAIC2CMsg msg, OnSendC2CMsgListener sendC2CMsgListener) {
        long serialNo = TencentIMEngine.sendC2CMsg(user_id, msg);
        if (sendC2CMsgListener != null) {
            if (serialNo > 0) {
                mSendC2CMsgListeners.put(serialNo, sendC2CMsgListener);
            } else {
                sendC2CMsgListener.onResult(user_id, -1);
            }
        }
    }

    public static void setOnReceiveS2CMsgListener(OnReceiveS2CMsgListener onReceiveS2CMsgListener) {
        mOnReceiveS2CMsgArrayList.add(onReceiveS2CMsgListener);
    }

    public static void setOnReceiveC2CMsgListener(OnReceiveC2CMsgListener listener) {
        mOnReceiveC2CMsgArrayList.add(listener);
    }

    /**
     * Iteration runs over a snapshot of the copy-on-write list, so a listener added during
     * dispatch does not disturb this loop; null entries are skipped.
     */
    public static void onReceiveS2CMsg(final TXAIC2CMsg msg) {
        Log.d(TAG, "onReceiveS2CMsg");
        Iterator it = mOnReceiveS2CMsgArrayList.iterator();
        while (it.hasNext()) {
            final OnReceiveS2CMsgListener listener = (OnReceiveS2CMsgListener) it.next();
            if (listener != null) {
                ListenerHelper.getInstance().post(new Runnable() {
                    public void run() {
                        listener.onReceiveS2CMsg(msg);
                    }
                });
            }
        }
    }

    public static void onReceiveC2CMsg(final long from, final TXAIC2CMsg msg) {
        Log.d(TAG, "onReceiveC2CMsg from: " + from);
        Iterator it = mOnReceiveC2CMsgArrayList.iterator();
        while (it.hasNext()) {
            final OnReceiveC2CMsgListener listener = (OnReceiveC2CMsgListener) it.next();
            if (listener != null) {
                ListenerHelper.getInstance().post(new Runnable() {
                    public void run() {
                        listener.onReceiveC2CMsg(from, msg);
                    }
                });
            }
        }
    }

    /**
     * The listener is read and then removed, so an unknown or already-handled serial number finds
     * none and the result is ignored.
     */
    public static void onSendC2CMsgResult(long serialNo, final long user_id, final int error_code) {
        final OnSendC2CMsgListener sendC2CMsgListener = (OnSendC2CMsgListener) mSendC2CMsgListeners.get(serialNo);
        mSendC2CMsgListeners.remove(serialNo);
        if (sendC2CMsgListener != null) {
            ListenerHelper.getInstance().post(new Runnable() {
                public void run() {
                    sendC2CMsgListener.onResult(user_id, error_code);
                }
            });
        }
    }
}
