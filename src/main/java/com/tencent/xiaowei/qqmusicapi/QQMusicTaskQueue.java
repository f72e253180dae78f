/*
 * Queues pending client calls as three parallel FIFO queues of method name, parameter Bundle and
 * callback. putTask appends one element to each queue, and the take methods block until an element
 * exists. The n-th name matches the n-th params and callback only while every task is taken from
 * all three queues in turn.
 */
package com.tencent.xiaowei.qqmusicapi;

import android.os.Bundle;

import com.tencent.device.QLog;
import com.tencent.qqmusic.third.api.contract.IQQMusicApiCallback;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class QQMusicTaskQueue {

    private String TAG = "QQMusicTaskQueue";

    private BlockingQueue<String> doNameQueue = new LinkedBlockingQueue<>();//方法名
    private BlockingQueue<Bundle> paramsQueue = new LinkedBlockingQueue<>();//参数
    private BlockingQueue<IQQMusicApiCallback> callbackQueue = new LinkedBlockingQueue<>();//回调

    public void putTask(String name, Bundle params, IQQMusicApiCallback callback) {
        // Missing params become an empty Bundle, and a missing callback becomes one that only logs
        // a nonzero "code" together with its "error" text.
        if (null == params) params = new Bundle();
        if (null == callback) {
            callback = new IQQMusicApiCallback.Stub() {
                @Override
                public void onReturn(Bundle bundle) {
                    QLog.i(TAG, "this is deafult callback");
                    if (null == bundle) {
                        QLog.e(TAG, "bundle res is null");
                        return;
                    }
                    int code = bundle.getInt("code");
                    if (code != 0) {
                        String error = bundle.getString("error");
                        QLog.e(TAG, "error code =  :" + code + " errorMsg :" + error);
                    }
                }
            };
        }
        try {
            // A null name makes put throw NullPointerException before anything is queued; an
            // interrupt here also leaves all three queues untouched and sets the thread's
            // interrupt flag again.
            doNameQueue.put(name);
            paramsQueue.offer(params);
            callbackQueue.offer(callback);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            e.printStackTrace();
            QLog.e(TAG, "putTask error :" + e.getMessage());

        }
    }

    public String takeNextName() {
        String name = null;
        try {
            // Blocks until a name is queued; if interrupted, returns null.
            name = doNameQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
            QLog.e(TAG, "takeNextName error :" + e.getMessage());

        }
        return name;
    }

    public Bundle takeNextParams() {
        Bundle params = null;
        try {
            params = paramsQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
            QLog.e(TAG, "takeNextParams error :" + e.getMessage());
        }
        return params;
    }

    public IQQMusicApiCallback takeNextCallback() {
        IQQMusicApiCallback callback = null;
        try {
            callback = callbackQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
            QLog.e(TAG, "takeNextCallback error :" + e.getMessage());
        }
        return callback;
    }

    public boolean hasTask() {
        // True only when all three queues hold at least one element.
        return !doNameQueue.isEmpty() && !paramsQueue.isEmpty() && !callbackQueue.isEmpty();
    }

}
