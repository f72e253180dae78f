/*
 * Process-wide singleton that turns connectivity broadcasts into connected, disconnected or
 * switched callbacks. registerReceiver attaches its receiver to the application context.
 * onNetworkChanged compares the APN type before and after NetworkDetector refreshes its state and
 * picks one notify method. Listeners are held only through weak references in a concurrent queue,
 * so registering does not keep a listener alive, and references cleared by the garbage collector
 * are purged the next time addListener runs.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.iot.net.APN;
import com.tencent.iot.receiver.NetworkMonitorReceiver;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 网络状态监听类
 */
public class NetworkChangeMonitor {

    private static NetworkChangeMonitor instance;
    private NetworkMonitorReceiver networkReceiver; // 网络监听广播接收者
    private Context context;
    /**
     * Each weak reference is created with this queue, so the collector enqueues it here once its
     * listener is reclaimed.
     */
    protected ReferenceQueue<NetworkChangeListener> listenerRefQueue = // 用于回收listeners中weakReference的队列
            new ReferenceQueue<NetworkChangeListener>();
    protected ConcurrentLinkedQueue<WeakReference<NetworkChangeListener>> listeners = // 网络状态变化时需要回调的接口列表
            new ConcurrentLinkedQueue<WeakReference<NetworkChangeListener>>();

    /**
     * 接口方法，回调网络变化
     */
    public interface NetworkChangeListener {
        void onNetworkConnected(APN current);

        void onNetworkSwitched(APN previous, APN current);

        void onNetworkDisconnected(APN previous);
    }

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized NetworkChangeMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkChangeMonitor();
        }
        return instance;
    }

    private NetworkChangeMonitor() {
        networkReceiver = new NetworkMonitorReceiver();
    }

    public void addListener(NetworkChangeListener listener) {
        if (listener == null) {
            return;
        }

        //移除引用已经被回收的，避免内存泄漏
        Reference<? extends NetworkChangeListener> ref = null;
        // Drains references whose listeners were collected; without this, empty references would
        // pile up in the list.
        while ((ref = listenerRefQueue.poll()) != null) {
            listeners.remove(ref);
        }

        //已添加过则直接返回
        WeakReference<NetworkChangeListener> listenerWeakRef;
        // Duplicates are matched by identity, so adding the same object twice keeps one entry.
        for (WeakReference<NetworkChangeListener> weakListener : listeners) {
            NetworkChangeListener netListener = weakListener.get();
            if (netListener == listener) {
                return;
            }
        }

        //加入到列表中
        listenerWeakRef = new WeakReference<>(listener, listenerRefQueue);
        listeners.add(listenerWeakRef);
    }

    public void removeListener(NetworkChangeListener listener) {
        if (listener == null) {
            return;
        }
        // ConcurrentLinkedQueue permits removal while iterating, and the loop stops at the first
        // match.
        for (WeakReference<NetworkChangeListener> weakListener : listeners) {
            NetworkChangeListener netListener = weakListener.get();
            if (netListener == listener) {
                listeners.remove(weakListener);
                return;
            }
        }
    }

    /**
     * A null info is ignored, and only a change in APN type produces a callback. For example,
     * NO_NETWORK to any other type reports connected, any type to NO_NETWORK reports disconnected,
     * and one connected type to a different one reports switched.
     */
    public void onNetworkChanged(NetworkInfo info) {
        if (info != null) {
            // The previous type must be read before refreshNetworkState, because afterwards
            // getApnType returns the new value.
            APN previousApn = NetworkDetector.getApnType();
            NetworkDetector.refreshNetworkState();
            APN currentApn = NetworkDetector.getApnType();
            if (previousApn != currentApn) {
                if (previousApn == APN.NO_NETWORK) {
                    //断网恢复回调onNetworkConnected()
                    notifyNetworkConnected(currentApn);
                } else if (currentApn == APN.NO_NETWORK) {
                    //断网回调onNetworkDisconnected()
                    notifyNetworkDisconnected(previousApn);
                } else {
                   //切换网络回调onNetworkSwitched()
                   notifyNetworkSwitched(previousApn, currentApn);
                }
            }
        }
    }

    /**
     * 注册网络监听广播接收者
     */
    public void registerReceiver(Context context) {
        try {
            // Stores the application context rather than the caller's. Any failure to register is
            // swallowed, which leaves the monitor without broadcasts.
            this.context = context.getApplicationContext();
            //注册接收者，监听网络状态
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            this.context.registerReceiver(networkReceiver, intentFilter);
        } catch (Exception e) {
            return;
        }
    }

    protected void notifyNetworkConnected(APN current) {
        NetworkChangeListener listener = null;
        for (WeakReference<NetworkChangeListener> weakListener : listeners) {
            listener = weakListener.get();
            if (listener != null) {
                // Each listener's exception is caught here, so later listeners still get the
                // connected callback.
                try {
                    listener.onNetworkConnected(current);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void notifyNetworkDisconnected(APN previous) {
        NetworkChangeListener listener = null;
        for (WeakReference<NetworkChangeListener> weakListener : listeners) {
            listener = weakListener.get();
            if (listener != null) {
                listener.onNetworkDisconnected(previous);
            }
        }
    }

    protected void notifyNetworkSwitched(APN previous, APN current) {
        NetworkChangeListener listener = null;
        for (WeakReference<NetworkChangeListener> weakListener : listeners) {
            // Listeners whose referent was collected are skipped; their references stay in the
            // list until the next addListener purge.
            listener = weakListener.get();
            if (listener != null) {
                listener.onNetworkSwitched(previous, current);
            }
        }
    }
}
