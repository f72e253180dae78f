// Stand-in for RobotPajamas Blueteeth's BlueteethManager (com.robotpajamas.blueteeth, not on Maven Central):
// a small BLE scanner over android.bluetooth, with the short member names its callers use.
package com.robotpajamas.blueteeth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.robotpajamas.blueteeth.listeners.DeviceFoundListener;
import com.robotpajamas.blueteeth.listeners.ScanFinishedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton BLE scanner bound to the application context: a scan first stops any earlier one,
 * records each device once by MAC address, and after scanMs stops scanning and hands the finished
 * listener a copy of the list. If Bluetooth is off or the scan cannot start, the finish still
 * fires, with an empty list.
 */
public class BlueteethManager {
    private static BlueteethManager instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BlueteethDevice> results = new ArrayList<>();
    private ScanCallback scanCallback;
    private ScanFinishedListener finishedListener;
    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            ScanFinishedListener l = finishedListener;
            b();
            if (l != null) {
                l.onScanFinished(new ArrayList<>(results));
            }
        }
    };

    private BlueteethManager(Context context) {
        this.context = context;
    }

    /** The shared manager. */
    public static synchronized BlueteethManager a(Context context) {
        if (instance == null) {
            instance = new BlueteethManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    private BluetoothLeScanner scanner() {
        BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bm != null ? bm.getAdapter() : BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
    }

    /** Scans for scanMs ms, reporting each new device, then the whole list when the time is up. */
    public void a(int scanMs, final DeviceFoundListener found, ScanFinishedListener finished) {
        b();
        results.clear();
        finishedListener = finished;
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                String mac = result.getDevice().getAddress();
                for (BlueteethDevice d : results) {
                    if (d.b().equals(mac)) {
                        return;
                    }
                }
                BlueteethDevice device = new BlueteethDevice(context, result.getDevice(),
                        result.getScanRecord() != null ? result.getScanRecord().getBytes() : null);
                results.add(device);
                if (found != null) {
                    found.onDeviceFound(device);
                }
            }
        };
        BluetoothLeScanner scanner = scanner();
        try {
            if (scanner != null) {
                scanner.startScan(scanCallback);
            }
        } catch (SecurityException e) {
            scanCallback = null;
        }
        handler.postDelayed(finishRunnable, scanMs);
    }

    /** Stops the scan without reporting it finished. */
    public void b() {
        handler.removeCallbacks(finishRunnable);
        finishedListener = null;
        if (scanCallback != null) {
            BluetoothLeScanner scanner = scanner();
            try {
                if (scanner != null) {
                    scanner.stopScan(scanCallback);
                }
            } catch (SecurityException ignored) {
            }
            scanCallback = null;
        }
    }
}
