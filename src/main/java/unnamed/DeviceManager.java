package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the connectivity broadcasts and tells the registered DeviceCallbacks of each change
 * between no network, mobile and Wi-Fi.
 */
public class DeviceManager {
    public static final int STATE_NONE = 0;
    public static final int STATE_WIFI = 1;
    public static final int STATE_MOBILE = 2;

    private static Context appContext;
    private static int state = STATE_NONE;
    private static final List<DeviceCallback> callbacks = new ArrayList<>();

    private static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onNetworkChanged();
        }
    };

    public static synchronized void init(Context context, DeviceCallback callback) {
        if (appContext == null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            state = readState();
            appContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        registerCallback(callback);
    }

    public static void register(Context context, DeviceCallback callback) {
        init(context, callback);
    }

    public static synchronized void unregister(DeviceCallback callback) {
        callbacks.remove(callback);
    }

    public static synchronized boolean registerCallback(DeviceCallback callback) {
        if (callback == null || callbacks.contains(callback)) {
            return false;
        }
        return callbacks.add(callback);
    }

    public static void ensureInitialized() {
        if (appContext == null) {
            throw new IllegalStateException("DeviceManager.init not called");
        }
    }

    public static boolean isEnabled() {
        return appContext != null;
    }

    public static boolean isConnected() {
        return state != STATE_NONE;
    }

    public static boolean isReady() {
        return isEnabled() && isConnected();
    }

    public static int getState() {
        return state;
    }

    private static NetworkInfo activeInfo() {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    private static int readState() {
        NetworkInfo info = activeInfo();
        if (info == null || !info.isConnected()) {
            return STATE_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? STATE_WIFI : STATE_MOBILE;
    }

    private static String wifiName() {
        try {
            WifiManager wm = (WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wi = wm == null ? null : wm.getConnectionInfo();
            return wi == null ? "" : wi.getSSID();
        } catch (SecurityException e) {
            return "";
        }
    }

    private static String mobileName() {
        NetworkInfo info = activeInfo();
        return info == null ? "" : info.getExtraInfo() != null ? info.getExtraInfo() : info.getSubtypeName();
    }

    static void onNetworkChanged() {
        int old = state;
        int now = readState();
        if (old == now) {
            return;
        }
        state = now;
        List<DeviceCallback> list;
        synchronized (DeviceManager.class) {
            list = new ArrayList<>(callbacks);
        }
        for (DeviceCallback cb : list) {
            if (old == STATE_MOBILE && now == STATE_WIFI) {
                cb.onSuccess(wifiName());
            } else if (old == STATE_MOBILE) {
                cb.onStart();
            } else if (old == STATE_NONE && now == STATE_WIFI) {
                cb.onError(wifiName());
            } else if (old == STATE_NONE) {
                cb.onStartWithMessage(mobileName());
            } else if (now == STATE_MOBILE) {
                cb.onStopWithMessage(mobileName());
            } else {
                cb.onStop();
            }
        }
    }
}
