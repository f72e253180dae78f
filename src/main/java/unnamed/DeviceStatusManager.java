/*
 * Receives the in-app "tds_DeviceStatusUpdate" broadcast and passes successful updates on to one
 * DeviceStatusListener. Nothing arrives until registerReceiver2 has been called. Only the latest
 * listener given to setStatusListener is told, and DeviceStatusDispatcher sets it when it is
 * created.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.tencent.device.QLog;
import com.tencent.iot.base.CommonApplication;

public class DeviceStatusManager {

    private String TAG = "DeviceStatusModel";

    private static volatile DeviceStatusManager instance;

    private DeviceStatusManager() {
    }

    public static DeviceStatusManager getInstance() {
        if (instance == null) {
            synchronized (DeviceStatusManager.class) {
                if (instance == null) {
                    instance = new DeviceStatusManager();
                }
            }
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    private DeviceStatusReceiver statusReceiver = new DeviceStatusReceiver();

    // 注册设备状态更新广播
    public void registerReceiver2() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("tds_DeviceStatusUpdate");
        // From API 33 the receiver is registered as not exported; older versions instead pass
        // INNER_BROADCAST_PERMISSION as the permission a sender must hold.
        if (Build.VERSION.SDK_INT >= 33) {
            CommonApplication.getAppContext().registerReceiver(statusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            CommonApplication.getAppContext().registerReceiver(statusReceiver, filter, CommonApplication.INNER_BROADCAST_PERMISSION, null);
        }
    }

    /**
     * Single slot: a later setStatusListener replaces the earlier listener, and null stops
     * forwarding.
     */
    private DeviceStatusListener statusListener;

    public void setStatusListener(DeviceStatusListener listener) {
        this.statusListener = listener;
    }

    class DeviceStatusReceiver extends BroadcastReceiver {
        private DeviceStatusReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("tds_DeviceStatusUpdate".equals(intent.getAction())) {
                // Missing extras default to 0, so an intent without a din is ignored, while one
                // without result_code counts as success. For example, din 5 with result_code 0 is
                // forwarded, and din 5 with result_code 1 is only logged.
                long din = intent.getLongExtra("tds_deviceopdin", 0L);
                int resultCode = intent.getIntExtra("result_code", 0);
                QLog.w(TAG, "receive deviceStatus change din: " + din + " ; resultCode: " + resultCode);
                if (din != 0 && resultCode == 0) {
                    if (statusListener != null) {
                        // The listener is not told which din changed.
                        statusListener.onStatusUpdate();
                    }
                }
            }
        }
    }
}
