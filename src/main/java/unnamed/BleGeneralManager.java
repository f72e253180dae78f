/*
 * Runs one BLE session for a device type chosen by a subclass. start() stops any earlier session,
 * starts a scan and arms a connect timeout on the main looper. Each scan hit is checked on the UI
 * thread by parsing its scan record and asking matchesServices. The first match is kept in device,
 * b() is called on the BlueteethManager and a connect is issued, followed by service discovery and
 * the onServicesReady hook. Scan, connect and discovery failures all go to retry(), and the
 * stopped flag keeps a stopped session from scanning again.
 */
package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.robotpajamas.blueteeth.BlueteethDevice;
import com.robotpajamas.blueteeth.BlueteethManager;
import com.robotpajamas.blueteeth.BlueteethResponse;
import com.robotpajamas.blueteeth.listeners.*;
import com.tencent.device.QLog;

import java.util.List;

public abstract class BleGeneralManager {
    /**
     * Called on the UI thread only for scan hits whose record parsed and has a service UUID list,
     * so record and its UUID list are non-null here; returning true makes that device the one to
     * connect.
     */
    abstract boolean matchesServices(BlueteethDevice device, BleScanRecord record);

    /**
     * Null until a scan hit matches, and set only while null, so the first matching device wins;
     * stop() and retry() clear it.
     */
    protected BlueteethDevice device;
    private Activity activity;
    private Handler handler;
    /**
     * Decremented by each retry() call that gets past the a_5() check; a value of 2 allows two
     * rescans after the first scan.
     */
    private int retryCount;
    private int scanSeconds;
    /**
     * Set by stop() and cleared by start(); startScan() returns at once while it is set, so a
     * pending retry or activity result cannot rescan a stopped session.
     */
    private boolean stopped;
    private ResultCallback callback;
    private Runnable timeoutRunnable = null;

    public interface ResultCallback {
        void onResult(int result);
    }

    public BleGeneralManager(Activity activity) {
        this.activity = activity;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * connectTimeout and scanSeconds are in seconds: connectTimeout 15 arms the timeout at 15000
     * ms, and scanSeconds 10 gives each scan a 10000 ms window.
     */
    public void start(int connectTimeout, int scanSeconds, int retryCount, ResultCallback callback) {
        this.retryCount = retryCount;
        this.scanSeconds = scanSeconds;
        this.callback = callback;

        // stop() sets stopped, so the flag must be cleared after it and before startScan(), or the
        // scan would return at once.
        stop();
        stopped = false;
        startScan();

        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Fires once per start(): if a device is kept and device.a_5() is true it does
                // nothing, otherwise it stops the whole session and posts result 2.
                if (device == null || !device.a_5()) {
                    BleGeneralManager.this.stop();
                    postResult(2);
                }
            }
        };
        handler.postDelayed(timeoutRunnable, connectTimeout * 1000);

    }

    /**
     * Cancels the pending timeout, calls a_6() on any kept device and drops it, then calls b() on
     * the BlueteethManager; no result is posted from here.
     */
    public void stop() {
        stopped = true;
        handler.removeCallbacks(timeoutRunnable);
        if (this.device != null) {
            this.device.a_6();
            this.device = null;
        }
        BlueteethManager.a(this.activity).b();
    }


    private void startScan() {
        if (stopped) {
            return;
        }

        // Without BLE support no scan starts and the empty onBleUnsupported() hook runs; nothing
        // is posted on this path, so only the timeout runnable can end the session.
        if (!isBleSupported(this.activity)) {
            onBleUnsupported();
            return;
        }
        QLog.i("BleGeneralManager", "startScan");
        BlueteethManager.a(this.activity).a(scanSeconds * 1000, new DeviceFoundListener() {
            @Override
            public void onDeviceFound(final BlueteethDevice bleDevice) {
                // Scan hits are moved to the UI thread, so the check, the assignment and the
                // connect run on one thread, and the device == null test lets only the first match
                // through.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (device == null) {
                            if (checkDevice(bleDevice)) {
                                QLog.d("BleGeneralManager", "find you need and stop scan");
                                device = bleDevice;
                                BlueteethManager.a(activity).b();
                                connectDevice();
                            }
                        }
                    }
                });
            }
        }, new ScanFinishedListener() {
            @Override
            public void onScanFinished(List<BlueteethDevice> scanResults) {
                // A window that ends with no match counts as a failure for retry(); once a device
                // is kept, a late finish does nothing.
                if (device == null) {
                    QLog.i("BleGeneralManager", "Scan timeout not found device");
                    retry();
                }
            }
        });
    }

    /**
     * Rejects a device whose a_4() bytes parse to no record, or to a record without a service UUID
     * list, and otherwise leaves the decision to matchesServices.
     */
    private boolean checkDevice(BlueteethDevice device) {
        if (device == null) {
            return false;
        }
        BleScanRecord record = BleScanRecord.parseFromBytes(device.a_4());
        if (record == null || record.getServiceUuids() == null) {
            QLog.d("BleGeneralManager", "Discover Device: Name: " + device.a() + ", Service uuid count: 0");
            return false;
        }
        QLog.d("BleGeneralManager", "Discover Device: Name:" + device.a() + ", Service uuid count: " + record.getServiceUuids().size());
        return matchesServices(device, record);
    }

    private void connectDevice() {
        if (this.device == null) {
            QLog.e("BleGeneralManager", "ble connectBleDevice start error");
            return;
        }
        QLog.i("BleGeneralManager", "ble connectBleDevice start");
        this.device.a(false, new ConnectListener() {
            @Override
            public void onConnect(final boolean val) {
                QLog.i("BleGeneralManager", "ble connect : " + val);
                // onConnected runs before the retry, so with the default hook each failed attempt
                // posts 4 and the callback can receive several results in one session.
                onConnected(val);
                if (val) {
                    discoverServices();
                } else {
                    retry();
                }
            }
        });
    }

    /**
     * Overridable hook; by default true posts 0 and false posts 4.
     */
    protected void onConnected(boolean connected) {
        if (connected) {
            postResult(0);
        } else {
            postResult(4);
        }
    }

    /**
     * With retryCount 2 the post-decrement allows two rescans; on the third call 0 > 0 is false,
     * the counter drops to -1 and no rescan starts.
     */
    private void retry() {
        QLog.i("BleGeneralManager", "retry, left retryCount: " + retryCount);
        if (device != null && device.a_5()) {
            return;
        }
        if (retryCount-- > 0) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a kept device whose a_5() is false is released before rescanning;
                    // startScan() still returns early if stop() ran in the meantime.
                    if (device != null && !device.a_5()) {
                        device.a_6();
                        device = null;
                    }
                    startScan();
                }
            });
        }
    }


    private void postResult(final int result) {
        QLog.i("BleGeneralManager", "postResult: " + result);
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    private void discoverServices() {
        if (device == null) {
            QLog.e("BleGeneralManager", "ble discoverBleServer start error");
            return;
        }
        QLog.i("BleGeneralManager", "ble discoverBleServer start");
        this.device.a(new DiscoverServicesListener() {
            @Override
            public void onServicesDiscovered(BlueteethResponse status) {
                QLog.i("BleGeneralManager", "ble device discover service: " + status);
                if (status == BlueteethResponse.NO_ERROR) {
                    onServicesReady();
                } else {
                    retry();
                }
            }
        });
    }

    /**
     * Empty override point, reached only after discovery reports NO_ERROR.
     */
    protected void onServicesReady() {
        
    }

    /**
     * Returns the entry at index 0 of the SparseArray, which holds the lowest manufacturer id, or
     * null when the record is null or has no entries.
     */
    protected byte[] getManufacturerData(BleScanRecord record) {
        if (record == null) {
            return null;
        }
        SparseArray<byte[]> data = record.getManufacturerData();
        if (data.size() == 0) {
            return null;
        }
        return data.valueAt(0);
    }

    /**
     * Consumes only request code 1000: RESULT_OK starts a scan, and any other result posts 1;
     * false tells the caller that the code was not handled here.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 1000) {
            return false;
        }

        if (resultCode == Activity.RESULT_OK) {
            startScan();
        } else {
            postResult(1);
        }
        return true;
    }

    private void onBleUnsupported() {
    }

    /**
     * True only when the device has the BLE feature, a default adapter exists and that adapter is
     * enabled; a disabled adapter is not logged.
     */
    public static boolean isBleSupported(Context context) {
        //如果不支持Bluetooth Low Energy
        if (!context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            QLog.d("BleGeneralManager", "No BLE Support...");
            return false;
        } else {
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            if (btAdapter == null) {
                QLog.d("BleGeneralManager", "No BLE Support btAdapter is null...");
                return false;
            } else {
                // 如果没有打开蓝牙
                if (!btAdapter.isEnabled()) {
                    return false;
                }

                return true;
            }
        }
    }
}
