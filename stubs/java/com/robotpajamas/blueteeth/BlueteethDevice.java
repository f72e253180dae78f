// Stand-in for RobotPajamas Blueteeth's BlueteethDevice (com.robotpajamas.blueteeth, not on Maven Central):
// one BLE peripheral over android.bluetooth GATT, with the short member names its callers use.
package com.robotpajamas.blueteeth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.robotpajamas.blueteeth.listeners.ConnectListener;
import com.robotpajamas.blueteeth.listeners.DiscoverServicesListener;
import com.robotpajamas.blueteeth.listeners.NotifyListener;
import com.robotpajamas.blueteeth.listeners.ReadResponseListener;
import com.robotpajamas.blueteeth.listeners.WriteResponseListener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Wraps one BLE peripheral over Android GATT: connecting, discovery, reading and writing each
 * store a one-shot listener, and the single shared callback takes and clears it when the matching
 * GATT event arrives, while notifications are routed by characteristic UUID through a map that
 * persists. Only one read or write may be pending; a second request, or one the platform refuses
 * to start, gets BUSY through the main-thread handler 20 ms later. A characteristic that cannot be
 * found is answered at once with NOT_CONNECTED when there is no GATT link, or ERROR otherwise. A
 * caught SecurityException ends connect, discovery, read and write as a failed or BUSY answer.
 */
public class BlueteethDevice {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private final Context context;
    private final BluetoothDevice device;
    private final byte[] scanRecord;
    private BluetoothGatt gatt;
    private boolean connected;
    private ConnectListener connectListener;
    private DiscoverServicesListener discoverListener;
    private WriteResponseListener writeListener;
    private ReadResponseListener readListener;
    private final Map<UUID, NotifyListener> notifyListeners = new HashMap<>();
    /** Busy answers come a moment later, so a caller that retries at once does not recurse. */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BlueteethDevice(Context context, BluetoothDevice device, byte[] scanRecord) {
        this.context = context;
        this.device = device;
        this.scanRecord = scanRecord;
    }

    /** Name. */
    public String a() {
        try {
            return device.getName();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** MAC address. */
    public String b() {
        return device.getAddress();
    }

    /** Raw advertising record. */
    public byte[] a_4() {
        return scanRecord;
    }

    /** Whether connected. */
    public boolean a_5() {
        return connected;
    }

    /** Disconnects and closes. */
    public void a_6() {
        connected = false;
        if (gatt != null) {
            try {
                gatt.disconnect();
                gatt.close();
            } catch (SecurityException ignored) {
            }
            gatt = null;
        }
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            connected = newState == BluetoothProfile.STATE_CONNECTED;
            ConnectListener l = connectListener;
            connectListener = null;
            if (l != null) {
                l.onConnect(connected);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            DiscoverServicesListener l = discoverListener;
            discoverListener = null;
            if (l != null) {
                l.onServicesDiscovered(status == BluetoothGatt.GATT_SUCCESS ? BlueteethResponse.NO_ERROR : BlueteethResponse.ERROR);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            ReadResponseListener l = readListener;
            readListener = null;
            if (l != null) {
                l.onReadResponse(status == BluetoothGatt.GATT_SUCCESS ? BlueteethResponse.NO_ERROR : BlueteethResponse.ERROR, c.getValue());
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            WriteResponseListener l = writeListener;
            writeListener = null;
            if (l != null) {
                l.onWriteResponse(status == BluetoothGatt.GATT_SUCCESS ? BlueteethResponse.NO_ERROR : BlueteethResponse.ERROR);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            NotifyListener l = notifyListeners.get(c.getUuid());
            if (l != null) {
                l.onNotify(c.getValue());
            }
        }
    };

    /** Connects; the listener hears true once connected, false on failure. */
    public void a(boolean autoReconnect, ConnectListener listener) {
        connectListener = listener;
        try {
            gatt = device.connectGatt(context, autoReconnect, callback);
        } catch (SecurityException e) {
            gatt = null;
        }
        if (gatt == null && connectListener != null) {
            connectListener = null;
            listener.onConnect(false);
        }
    }

    /** Discovers the GATT services. */
    public void a(DiscoverServicesListener listener) {
        discoverListener = listener;
        boolean started = false;
        try {
            started = gatt != null && gatt.discoverServices();
        } catch (SecurityException ignored) {
        }
        if (!started) {
            discoverListener = null;
            listener.onServicesDiscovered(gatt == null ? BlueteethResponse.NOT_CONNECTED : BlueteethResponse.ERROR);
        }
    }

    private BluetoothGattCharacteristic find(UUID chr, UUID svc) {
        BluetoothGattService service = gatt != null ? gatt.getService(svc) : null;
        return service != null ? service.getCharacteristic(chr) : null;
    }

    /** Writes data to characteristic chr of service svc. */
    public void a(byte[] data, UUID chr, UUID svc, WriteResponseListener listener) {
        BluetoothGattCharacteristic c = find(chr, svc);
        if (c == null) {
            listener.onWriteResponse(gatt == null ? BlueteethResponse.NOT_CONNECTED : BlueteethResponse.ERROR);
            return;
        }
        if (writeListener != null || readListener != null) {
            busy(listener, null);
            return;
        }
        writeListener = listener;
        c.setValue(data);
        boolean started = false;
        try {
            started = gatt.writeCharacteristic(c);
        } catch (SecurityException ignored) {
        }
        if (!started) {
            writeListener = null;
            busy(listener, null);
        }
    }

    /** Reads characteristic chr of service svc. */
    public void a(UUID chr, UUID svc, ReadResponseListener listener) {
        BluetoothGattCharacteristic c = find(chr, svc);
        if (c == null) {
            listener.onReadResponse(gatt == null ? BlueteethResponse.NOT_CONNECTED : BlueteethResponse.ERROR, null);
            return;
        }
        if (writeListener != null || readListener != null) {
            busy(null, listener);
            return;
        }
        readListener = listener;
        boolean started = false;
        try {
            started = gatt.readCharacteristic(c);
        } catch (SecurityException ignored) {
        }
        if (!started) {
            readListener = null;
            busy(null, listener);
        }
    }

    private void busy(final WriteResponseListener w, final ReadResponseListener r) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (w != null) {
                    w.onWriteResponse(BlueteethResponse.BUSY);
                } else {
                    r.onReadResponse(BlueteethResponse.BUSY, null);
                }
            }
        }, 20);
    }

    /** Turns notifications of chr on or off. */
    public void a(boolean enable, UUID chr, UUID svc, NotifyListener listener) {
        BluetoothGattCharacteristic c = find(chr, svc);
        if (c == null) {
            return;
        }
        if (enable) {
            notifyListeners.put(chr, listener);
        } else {
            notifyListeners.remove(chr);
        }
        try {
            gatt.setCharacteristicNotification(c, enable);
            BluetoothGattDescriptor d = c.getDescriptor(CCCD);
            if (d != null) {
                d.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(d);
            }
        } catch (SecurityException ignored) {
        }
    }
}
