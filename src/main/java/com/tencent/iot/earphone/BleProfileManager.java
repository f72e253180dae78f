/*
 * Watches Bluetooth headset state for a listener. getHeadSetProfile registers a receiver for
 * headset and A2DP connection changes and SCO audio updates, then requests the HEADSET profile
 * proxy; when the proxy arrives, the first connected device is reported. destroy unregisters the
 * receiver and closes the stored proxy. The registered flag, shared by both paths, makes a proxy
 * that arrives after destroy get closed at once, and the application context keeps the receiver
 * independent of any screen until destroy runs.
 */
package com.tencent.iot.earphone;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;

import com.tencent.iot.log.XWLog;

import java.util.List;

/**
 * 监听蓝牙耳机(HEADSET/A2DP)的连接状态和SCO状态，并报告已连接的耳机
 */
public class BleProfileManager {

    public interface BleProfileListener {
        void onHeadsetConnected(BluetoothDevice device);

        void onHeadsetDisconnected();

        void onA2dpConnected(BluetoothDevice device);

        void onScoConnected();
    }

    private static final String TAG = "BleProfileManager";
    private final Context context;
    private BleProfileListener listener;
    private BluetoothHeadset headset;
    /**
     * True from getHeadSetProfile until destroy; the proxy callback also checks it to tell whether
     * the manager is still in use.
     */
    private boolean registered = false;

    private final BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            // Only HEADSET proxies are handled; any other profile is ignored and not closed.
            if (profile != BluetoothProfile.HEADSET) {
                return;
            }
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // A proxy that arrives after destroy is closed instead of being kept.
            if (!registered) {
                if (adapter != null) {
                    adapter.closeProfileProxy(BluetoothProfile.HEADSET, proxy);
                }
                return;
            }
            // A repeated getHeadSetProfile can deliver a new proxy; the old one is closed so that
            // only one stays open.
            if (headset != null && headset != proxy && adapter != null) {
                adapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
            }
            headset = (BluetoothHeadset) proxy;
            // On newer Android, reading connected devices needs the Bluetooth connect permission;
            // without it the exception is logged and nothing is reported.
            try {
                List<BluetoothDevice> devices = proxy.getConnectedDevices();
                XWLog.d(TAG, "headset profile connected, devices: " + devices.size());
                // Only the first connected device is reported, even when several are connected.
                if (!devices.isEmpty() && listener != null) {
                    listener.onHeadsetConnected(devices.get(0));
                }
            } catch (SecurityException e) {
                XWLog.e(TAG, "no bluetooth permission: " + e);
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.HEADSET) {
                // Dropping the proxy when its service goes away keeps destroy from closing a stale
                // one.
                headset = null;
            }
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while no listener is set are dropped, not queued.
            if (listener == null || intent == null) {
                return;
            }
            String action = intent.getAction();
            // SCO updates carry no device, so device is null for them and is not used in that
            // branch.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // A missing state defaults to disconnected, so a headset broadcast without
                // EXTRA_STATE reports a disconnect; intermediate states report nothing.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                if (state == BluetoothProfile.STATE_CONNECTED && device != null) {
                    listener.onHeadsetConnected(device);
                } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    listener.onHeadsetDisconnected();
                }
            } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                // For A2DP only connections are forwarded, never disconnects.
                if (state == BluetoothProfile.STATE_CONNECTED && device != null) {
                    listener.onA2dpConnected(device);
                }
            } else if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
                // Only the connected SCO state is forwarded; the -1 default for a missing extra
                // matches no state.
                if (intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1) == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    listener.onScoConnected();
                }
            }
        }
    };

    public BleProfileManager(Context context) {
        // Keeps the application context, so the registered receiver does not hold an activity.
        this.context = context.getApplicationContext();
    }

    public void setBleProfileListener(BleProfileListener listener) {
        this.listener = listener;
    }

    /**
     * 取HEADSET代理(已连接的耳机在代理连上时回调)，并开始监听连接变化
     */
    public void getHeadSetProfile() {
        // The receiver is registered once however often this is called, while the proxy request
        // repeats on every call.
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
            // From API 33 an export flag is required; EXPORTED lets the Bluetooth broadcasts reach
            // the receiver.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
            // The flag is set before the adapter check, so even without an adapter the receiver
            // stays registered until destroy.
            registered = true;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            XWLog.e(TAG, "no bluetooth adapter");
            return;
        }
        // The proxy arrives asynchronously in serviceListener.
        adapter.getProfileProxy(context, serviceListener, BluetoothProfile.HEADSET);
    }

    public void destroy() {
        if (registered) {
            // Unregister errors are swallowed so that destroy can still close the proxy.
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception ignored) {
            }
            registered = false;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && headset != null) {
            adapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
        }
        // Cleared even without an adapter, so a second destroy does nothing.
        headset = null;
    }
}
