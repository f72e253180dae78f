/*
 * Process-wide singleton that binds BeaconService for consumers and starts or stops periodic
 * scanning on it. bind records one ServiceConnection per consumer and makes that consumer the
 * active one. Once connected, the service reference is shared by all consumers, and startBeaconing
 * sends scan results to the active consumer. Callers must wait for onBeaconServiceConnect, because
 * start and stop throw while no service reference is held.
 */
package com.tencent.iot.earphone.beacon;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

/**
 * 管理BeaconConsumer与BeaconService的绑定，开始/停止周期扫描
 */
public class BeaconManager {

    private static BeaconManager instance;
    private final Context context;
    /**
     * A consumer is present here from bind until unbind or a service disconnect removes it.
     */
    private final Map<BeaconConsumer, ServiceConnection> connections = new HashMap<>();
    /**
     * Set in onServiceConnected and shared by every consumer. It is cleared for all of them by any
     * consumer's disconnect, or when the last consumer is unbound.
     */
    private BeaconService service;
    /**
     * The consumer that startBeaconing hands to the service: the most recently bound one, unless
     * it was unbound.
     */
    private BeaconConsumer activeConsumer;
    private boolean scannerInSameProcess = true;
    /**
     * Milliseconds per scan cycle. It is read only inside startBeaconing, so a change takes effect
     * at the next start.
     */
    private long scanPeriod = 1100;

    private BeaconManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BeaconManager getInstanceForApplication(Context context) {
        if (instance == null) {
            instance = new BeaconManager(context);
        }
        return instance;
    }

    /** 扫描服务与应用同进程(当前只支持同进程) */
    public void setScannerInSameProcess(boolean sameProcess) {
        scannerInSameProcess = sameProcess;
    }

    public void setScanPeriod(long period) {
        scanPeriod = period;
    }

    /**
     * Returns false between bind and onServiceConnected, because the service reference is still
     * null then.
     */
    public synchronized boolean isBound(BeaconConsumer consumer) {
        return consumer != null && service != null && connections.containsKey(consumer);
    }

    public synchronized void bind(Context ctx, final BeaconConsumer consumer) {
        if (consumer == null || connections.containsKey(consumer)) {
            return;
        }
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                synchronized (BeaconManager.this) {
                    // The cast only works for a binder from BeaconService.onBind running in this
                    // process.
                    service = ((BeaconService.LocalBinder) binder).getService();
                }
                consumer.onBeaconServiceConnect();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                synchronized (BeaconManager.this) {
                    service = null;
                    connections.remove(consumer);
                }
                consumer.onBeaconServiceDisConnect();
            }
        };
        // Recorded before bindService, so a second bind for the same consumer returns early even
        // before the connection arrives.
        connections.put(consumer, connection);
        activeConsumer = consumer;
        consumer.bindService(new Intent(consumer.getApplicationContext(), BeaconService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public void unbind(Context ctx, BeaconConsumer consumer) {
        ServiceConnection connection;
        synchronized (this) {
            connection = connections.remove(consumer);
            if (activeConsumer == consumer) {
                // Falls back to an arbitrary remaining consumer, because HashMap iteration order
                // is unspecified.
                activeConsumer = connections.isEmpty() ? null : connections.keySet().iterator().next();
            }
            if (connections.isEmpty()) {
                service = null;
            }
        }
        if (connection != null) {
            consumer.unbindService(connection);
        }
    }

    public void startBeaconing(Context ctx) throws RemoteException {
        // Copied to a local so the null check and the call use the same reference, even if another
        // thread clears the field.
        BeaconService s = service;
        if (s == null) {
            throw new RemoteException("beacon service not bound");
        }
        s.startBeaconing(activeConsumer, scanPeriod);
    }

    public void stopBeaconing(Context ctx) throws RemoteException {
        BeaconService s = service;
        if (s == null) {
            throw new RemoteException("beacon service not bound");
        }
        s.stopBeaconing();
    }
}
