/*
 * Minimal BLE GATT client keyed by MAC address. connect opens a Connection that connects and
 * discovers services under timeouts and retries, then answers the connect response once. Later
 * notify, write, writeDescriptor and requestMtu calls become Ops queued per Connection; each Op
 * starts only after the GATT callback of the one before it finishes that one. Results,
 * notifications and connect-status changes are posted to the main looper, while missing
 * connections or invalid addresses are answered synchronously on the caller's thread.
 */
package com.tencent.iot.earphone.blelib.library;

import android.bluetooth.BluetoothAdapter;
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

import com.tencent.iot.earphone.blelib.library.connect.listener.BleConnectStatusListener;
import com.tencent.iot.earphone.blelib.library.connect.options.BleConnectOptions;
import com.tencent.iot.earphone.blelib.library.connect.response.BleConnectResponse;
import com.tencent.iot.earphone.blelib.library.connect.response.BleMtuResponse;
import com.tencent.iot.earphone.blelib.library.connect.response.BleNotifyResponse;
import com.tencent.iot.earphone.blelib.library.connect.response.BleWriteResponse;
import com.tencent.iot.earphone.blelib.library.model.BleGattProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 精简的BLE GATT客户端：按mac管理连接，GATT操作逐个排队执行，结果回到主线程。code 0 成功，-1 失败
 */
public class BluetoothClient {

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAIL = -1;
    /**
     * Descriptor written to switch notifications on at the remote side. It has the same value as
     * EarPhoneDef.CLIENT_CHARACTERISTIC_CONFIG_UUID.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Connection per MAC. After a remote disconnect the entry stays with gatt null, so later
     * operations answer CODE_FAIL until connect or disconnect is called.
     */
    private final Map<String, Connection> connections = new HashMap<>();
    /**
     * Kept apart from connections, so listeners can be registered before connect and stay in place
     * across reconnects.
     */
    private final Map<String, List<BleConnectStatusListener>> statusListeners = new HashMap<>();

    public BluetoothClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized void registerConnectStatusListener(String mac, BleConnectStatusListener l) {
        List<BleConnectStatusListener> list = statusListeners.get(mac);
        if (list == null) {
            list = new ArrayList<>();
            statusListeners.put(mac, list);
        }
        // A listener registered twice is still called only once.
        if (!list.contains(l)) {
            list.add(l);
        }
    }

    public synchronized void unregisterConnectStatusListener(String mac, BleConnectStatusListener l) {
        List<BleConnectStatusListener> list = statusListeners.get(mac);
        if (list != null) {
            list.remove(l);
        }
    }

    /**
     * The list is copied under the lock and then called outside it, so a listener may register or
     * unregister from inside its own callback.
     */
    private void dispatchStatus(final String mac, final int status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<BleConnectStatusListener> list;
                synchronized (BluetoothClient.this) {
                    List<BleConnectStatusListener> l = statusListeners.get(mac);
                    list = l == null ? new ArrayList<BleConnectStatusListener>() : new ArrayList<>(l);
                }
                for (BleConnectStatusListener l : list) {
                    l.onConnectStatusChanged(mac, status);
                }
            }
        });
    }

    private synchronized Connection get(String mac) {
        return mac == null ? null : connections.get(mac);
    }

    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            response.onResponse(CODE_FAIL, null);
            return;
        }
        Connection old = get(mac);
        if (old != null) {
            // Closing the old attempt fails its queued operations and drops its pending connect
            // response, so it cannot answer after the new one.
            old.close();
        }
        Connection conn = new Connection(adapter.getRemoteDevice(mac), options, response);
        synchronized (this) {
            connections.put(mac, conn);
        }
        conn.open();
    }

    public void disconnect(String mac) {
        Connection conn;
        synchronized (this) {
            conn = connections.remove(mac);
        }
        if (conn != null) {
            conn.close();
            dispatchStatus(mac, BleConnectStatusListener.STATUS_DISCONNECTED);
        }
    }

    public void notify(String mac, final UUID service, final UUID character, final BleNotifyResponse response) {
        final Connection conn = get(mac);
        if (conn == null) {
            response.onResponse(CODE_FAIL);
            return;
        }
        conn.enqueue(new Op() {
            @Override
            boolean start() {
                // Returning false makes run finish this op with CODE_FAIL.
                BluetoothGattCharacteristic c = conn.find(service, character);
                if (c == null || !conn.gatt.setCharacteristicNotification(c, true)) {
                    return false;
                }
                // Registered before the descriptor write, so notifications that arrive before the
                // write completes are still delivered. It is keyed by characteristic UUID only, so
                // a later notify on the same UUID replaces this response.
                conn.notifyListeners.put(character, response);
                BluetoothGattDescriptor d = c.getDescriptor(CCCD);
                if (d == null) {
                    // Without the descriptor, the local enable is all that is done. finish is
                    // called here and true is returned so that run does not finish the op a second
                    // time.
                    finish(CODE_SUCCESS, null);
                    return true;
                }
                d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // Completion arrives in onDescriptorWrite, which finishes the op at the head of
                // the queue.
                return conn.gatt.writeDescriptor(d);
            }

            @Override
            void done(int code, Integer value) {
                response.onResponse(code);
            }
        });
    }

    public void writeDescriptor(String mac, final UUID service, final UUID character, final UUID descriptor,
                                final byte[] value, final BleWriteResponse response) {
        final Connection conn = get(mac);
        if (conn == null) {
            response.onResponse(CODE_FAIL);
            return;
        }
        conn.enqueue(new Op() {
            @Override
            boolean start() {
                BluetoothGattCharacteristic c = conn.find(service, character);
                BluetoothGattDescriptor d = c == null ? null : c.getDescriptor(descriptor);
                if (d == null) {
                    return false;
                }
                d.setValue(value);
                return conn.gatt.writeDescriptor(d);
            }

            @Override
            void done(int code, Integer v) {
                response.onResponse(code);
            }
        });
    }

    public void write(String mac, final UUID service, final UUID character, final byte[] value, final BleWriteResponse response) {
        final Connection conn = get(mac);
        if (conn == null) {
            response.onResponse(CODE_FAIL);
            return;
        }
        conn.enqueue(new Op() {
            @Override
            boolean start() {
                BluetoothGattCharacteristic c = conn.find(service, character);
                if (c == null) {
                    return false;
                }
                c.setValue(value);
                // Completion arrives in onCharacteristicWrite.
                return conn.gatt.writeCharacteristic(c);
            }

            @Override
            void done(int code, Integer v) {
                response.onResponse(code);
            }
        });
    }

    public void requestMtu(String mac, final int mtu, final BleMtuResponse response) {
        final Connection conn = get(mac);
        if (conn == null) {
            response.onResponse(CODE_FAIL, null);
            return;
        }
        conn.enqueue(new Op() {
            @Override
            boolean start() {
                // onMtuChanged passes its mtu as the value whether it succeeds or fails; a request
                // that never starts gives null.
                return conn.gatt.requestMtu(mtu);
            }

            @Override
            void done(int code, Integer value) {
                response.onResponse(code, value);
            }
        });
    }

    /** 一个GATT操作：start发起，GATT回调到达后finish */
    private abstract class Op {
        /**
         * Set by enqueue; finish uses it to move that connection's queue on.
         */
        Connection owner;

        abstract boolean start();

        abstract void done(int code, Integer value);

        /**
         * Posts done to the main looper, then advances the queue. next ignores the call unless
         * this op is still at the head, so an op finished twice, or finished after close cleared
         * the queue, does not skip another op.
         */
        void finish(final int code, final Integer value) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    done(code, value);
                }
            });
            owner.next(this);
        }
    }

    /**
     * Per-device state that is also the GATT callback. A non-null connectResponse means the
     * connect phase is still running; null means it was answered or closed.
     */
    private class Connection extends BluetoothGattCallback {
        final BluetoothDevice device;
        final BleConnectOptions options;
        BleConnectResponse connectResponse;
        BluetoothGatt gatt;
        /**
         * Each counter allows the matching retry option as extra attempts beyond the first.
         */
        int connectTries;
        int discoverTries;
        final LinkedList<Op> ops = new LinkedList<>();
        final Map<UUID, BleNotifyResponse> notifyListeners = Collections.synchronizedMap(new HashMap<UUID, BleNotifyResponse>());
        /**
         * Shared by connect and discovery timeouts; when it fires, it reconnects or fails through
         * retryOrFail.
         */
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                retryOrFail();
            }
        };

        Connection(BluetoothDevice device, BleConnectOptions options, BleConnectResponse response) {
            this.device = device;
            this.options = options;
            this.connectResponse = response;
        }

        void open() {
            // Armed before connectGatt, so an attempt that never reaches a callback still times
            // out.
            handler.postDelayed(timeout, options.connectTimeout);
            try {
                gatt = device.connectGatt(context, false, this);
            } catch (SecurityException e) {
                gatt = null;
            }
            if (gatt == null) {
                handler.removeCallbacks(timeout);
                respondConnect(CODE_FAIL);
            }
        }

        void retryOrFail() {
            // Once the connect response is answered or closed, late timeouts and disconnects do
            // nothing here.
            if (connectResponse == null) {
                return;
            }
            if (gatt != null) {
                gatt.close();
                gatt = null;
            }
            // Example: with connectRetry 2, tries 0 and 1 reopen and the third failure answers
            // CODE_FAIL, so there are three attempts in all.
            if (connectTries++ < options.connectRetry) {
                open();
            } else {
                respondConnect(CODE_FAIL);
            }
        }

        void respondConnect(final int code) {
            final BleConnectResponse r = connectResponse;
            // Cleared before posting, so the response is delivered at most once and retryOrFail
            // stops acting from then on.
            connectResponse = null;
            if (r != null) {
                // Services are read on the callback thread before the answer is posted.
                final BleGattProfile profile = code == CODE_SUCCESS && gatt != null ? new BleGattProfile(gatt.getServices()) : null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        r.onResponse(code, profile);
                    }
                });
            }
        }

        void close() {
            handler.removeCallbacks(timeout);
            connectResponse = null;
            synchronized (ops) {
                // Every queued op, including one already in flight, is answered CODE_FAIL on the
                // main looper.
                for (final Op op : ops) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            op.done(CODE_FAIL, null);
                        }
                    });
                }
                ops.clear();
            }
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
                gatt = null;
            }
        }

        BluetoothGattCharacteristic find(UUID service, UUID character) {
            BluetoothGattService s = gatt == null ? null : gatt.getService(service);
            return s == null ? null : s.getCharacteristic(character);
        }

        void enqueue(Op op) {
            op.owner = this;
            boolean idle;
            // The op starts here only when the queue was empty. Otherwise next starts it after the
            // ops ahead of it finish.
            synchronized (ops) {
                idle = ops.isEmpty();
                ops.add(op);
            }
            if (idle) {
                run(op);
            }
        }

        void run(Op op) {
            boolean started;
            try {
                // A null gatt, a false start or a SecurityException each finish the op with
                // CODE_FAIL, which also moves the queue on.
                started = gatt != null && op.start();
            } catch (SecurityException e) {
                started = false;
            }
            if (!started) {
                op.finish(CODE_FAIL, null);
            }
        }

        void next(Op finished) {
            Op op;
            synchronized (ops) {
                // Keeps the queue from advancing for an op that is no longer at the head.
                if (ops.peek() != finished) {
                    return;
                }
                ops.poll();
                op = ops.peek();
            }
            if (op != null) {
                run(op);
            }
        }

        private void finishCurrent(int status, Integer value) {
            Op op;
            synchronized (ops) {
                // Any write, descriptor-write or MTU callback finishes the op at the head, since
                // only that op has been started.
                op = ops.peek();
            }
            if (op != null) {
                op.finish(status == BluetoothGatt.GATT_SUCCESS ? CODE_SUCCESS : CODE_FAIL, value);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                handler.removeCallbacks(timeout);
                // Now connected, so the timeout is switched over to cover service discovery.
                handler.postDelayed(timeout, options.serviceDiscoverTimeout);
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A disconnect while still connecting runs the timeout now, so retryOrFail retries
                // or fails. After connecting it is a real disconnect: queued ops fail and
                // listeners hear DISCONNECTED.
                if (connectResponse != null) {
                    handler.removeCallbacks(timeout);
                    handler.post(timeout);
                } else {
                    close();
                    dispatchStatus(device.getAddress(), BleConnectStatusListener.STATUS_DISCONNECTED);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.removeCallbacks(timeout);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                respondConnect(CODE_SUCCESS);
                dispatchStatus(device.getAddress(), BleConnectStatusListener.STATUS_CONNECTED);
            } else if (discoverTries++ < options.serviceDiscoverRetry) {
                handler.postDelayed(timeout, options.serviceDiscoverTimeout);
                g.discoverServices();
            } else {
                retryOrFail();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            finishCurrent(status, null);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            finishCurrent(status, null);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            finishCurrent(status, mtu);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, final BluetoothGattCharacteristic c) {
            final BleNotifyResponse r = notifyListeners.get(c.getUuid());
            // Read on the callback thread so that the posted call carries the bytes present when
            // this notification arrived.
            final byte[] value = c.getValue();
            if (r != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        r.onNotify(c.getService().getUuid(), c.getUuid(), value);
                    }
                });
            }
        }
    }
}
