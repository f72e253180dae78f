/*
 * Bound service that scans BLE in repeating cycles on the main looper. Each cycle starts a scan
 * and waits one scan period. It then stops the scan, tells the current consumer onCycleEnd, and
 * restarts if scanning is still on. Advertisements go straight to the consumer set by
 * startBeaconing.
 */
package com.tencent.iot.earphone.beacon;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.tencent.iot.log.XWLog;

/**
 * BLE扫描服务：按周期扫描，结果和周期结束交给当前的BeaconConsumer
 */
public class BeaconService extends Service implements BluetoothAdapter.LeScanCallback {

    private static final String TAG = "BeaconService";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BeaconConsumer consumer;
    private long scanPeriod = 1100;
    private boolean scanning = false;

    public class LocalBinder extends Binder {
        public BeaconService getService() {
            return BeaconService.this;
        }
    }

    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            stopLeScan();
            BeaconConsumer c = consumer;
            if (c != null) {
                c.onCycleEnd();
            }
            // Checked after onCycleEnd, so a consumer that calls stopBeaconing from inside
            // onCycleEnd ends the loop here.
            if (scanning) {
                startLeScan();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Makes a new binder for each bind; every one returns this same instance.
        return new LocalBinder();
    }

    void startBeaconing(BeaconConsumer consumer, long scanPeriod) {
        this.consumer = consumer;
        this.scanPeriod = scanPeriod;
        scanning = true;
        // Drops a pending cycle, so calling start twice does not run two overlapping chains of
        // cycles.
        handler.removeCallbacks(cycle);
        startLeScan();
    }

    void stopBeaconing() {
        scanning = false;
        handler.removeCallbacks(cycle);
        stopLeScan();
    }

    @SuppressWarnings("deprecation")
    private void startLeScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            if (adapter != null && adapter.isEnabled()) {
                adapter.startLeScan(this);
            }
        } catch (SecurityException e) {
            XWLog.e(TAG, "no scan permission: " + e);
        }
        // Posted even when the adapter is off or permission is missing, so onCycleEnd still fires
        // every period and scanning resumes once the adapter is enabled. Example: with a period of
        // 1100, a scan runs about 1100 ms before the next cycle stops it.
        handler.postDelayed(cycle, scanPeriod);
    }

    @SuppressWarnings("deprecation")
    private void stopLeScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            if (adapter != null) {
                adapter.stopLeScan(this);
            }
        } catch (SecurityException e) {
            XWLog.e(TAG, "no scan permission: " + e);
        }
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        BeaconConsumer c = consumer;
        if (c != null) {
            c.onLeScan(device, rssi, scanRecord);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the cycle so that no posted cycle restarts scanning after destruction.
        stopBeaconing();
        consumer = null;
        super.onDestroy();
    }
}
