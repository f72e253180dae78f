/*
 * Bridges one shared network monitor to any number of DeviceCallback objects. register installs
 * the monitor's receiver once, then wraps each callback in a listener that maps connect, switch
 * and disconnect events onto callback methods. The static map keeps those listeners reachable and
 * lets unregister find the listener that belongs to a callback. Both public methods are
 * synchronized on the class, so the map and the receiver flag change together.
 */
package unnamed;

import android.content.Context;

import com.tencent.iot.net.APN;

import java.util.HashMap;
import java.util.Map;

/**
 * 把 NetworkChangeMonitor 的网络变化转成 DeviceCallback 的六个回调：
 * onSuccess(ssid) 移动→WiFi，onStart() 移动→无网，onError(ssid) 无网→WiFi，
 * onStartWithMessage(apn) 无网→移动，onStopWithMessage(apn) WiFi→移动，onStop() WiFi→无网。
 */
public class NetChangeHelper {
    /** NetworkChangeMonitor 只弱引用监听者，这里持有它们直到 unregister。 */
    private static final Map<DeviceCallback, NetworkChangeMonitor.NetworkChangeListener> LISTENERS = new HashMap<>();
    /**
     * Set by the first accepted register call and not cleared by unregister, so this class
     * registers the receiver only once.
     */
    private static boolean receiverRegistered;

    public static synchronized void register(Context context, final DeviceCallback callback) {
        // A null or already registered callback is ignored, so one callback never gets two
        // listeners or duplicate events.
        if (callback == null || LISTENERS.containsKey(callback)) return;
        if (!receiverRegistered) {
            NetworkChangeMonitor.getInstance().registerReceiver(context);
            receiverRegistered = true;
        }
        NetworkChangeMonitor.NetworkChangeListener listener = new NetworkChangeMonitor.NetworkChangeListener() {
            @Override
            public void onNetworkConnected(APN current) {
                if (current == APN.WIFI) {
                    callback.onError(NetworkDetector.getNetworkState().wifiSsid);
                } else {
                    callback.onStartWithMessage(current.name());
                }
            }

            @Override
            public void onNetworkSwitched(APN previous, APN current) {
                if (current == APN.WIFI) {
                    callback.onSuccess(NetworkDetector.getNetworkState().wifiSsid);
                } else if (previous == APN.WIFI) {
                    callback.onStopWithMessage(current.name());
                }
            }

            @Override
            public void onNetworkDisconnected(APN previous) {
                if (previous == APN.WIFI) {
                    callback.onStop();
                } else {
                    callback.onStart();
                }
            }
        };
        LISTENERS.put(callback, listener);
        NetworkChangeMonitor.getInstance().addListener(listener);
    }

    public static synchronized void unregister(DeviceCallback callback) {
        NetworkChangeMonitor.NetworkChangeListener listener = LISTENERS.remove(callback);
        if (listener != null) {
            NetworkChangeMonitor.getInstance().removeListener(listener);
        }
    }
}
