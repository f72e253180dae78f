/*
 * Process-wide singleton that ties bind events to device list state and statistics. Creating it
 * registers a TDAppsdk device-list listener, and each list change resets the current play din
 * through CurPlayDinManager. The report methods forward bind outcomes to
 * CommonApplication.reportDcStatistics.
 */
package unnamed;

import com.tencent.device.JNICallCenter.TencentIMEngine;
import com.tencent.device.QLog;
import com.tencent.device.appsdk.DeviceInfo;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.iot.base.CommonApplication;

public class DeviceBindEventHandler {

    /**
     * Created lazily in getInstance without synchronization, so concurrent first calls could each
     * construct one and each register a listener.
     */
    private static DeviceBindEventHandler instance;

    private TDAppsdk.IDeviceListListener deviceListListener;

    private String tag = "DeviceBindEventHanlder";

    private DeviceBindEventHandler() {
        // Both NFC and server list changes trigger the same reset with -1L.
        deviceListListener = new TDAppsdk.IDeviceListListener() {
            @Override
            public void onNfcChange(DeviceInfo[] deviceList) {
                QLog.e(tag, 2, "DeviceBindEventHanlder onNfcChange");
                CurPlayDinManager.getInstance().updateCurPlayDin(-1L);
            }

            @Override
            public void onServerChange(DeviceInfo[] deviceList) {
                QLog.e(tag, 2, "DeviceBindEventHanlder onServerChange");
                CurPlayDinManager.getInstance().updateCurPlayDin(-1L);
            }
        };
        TDAppsdk.registerDeviceListChange(deviceListListener);
    }

    public static DeviceBindEventHandler getInstance() {
        if (instance == null) {
            instance = new DeviceBindEventHandler();
        }
        return instance;
    }

    public void reportQrcodeResult(int result, int pid, String sn) {
        // The first argument names the event, and the result is sent as text; pid and sn go as
        // key=value strings.
        CommonApplication.reportDcStatistics("device_qrcode", String.valueOf(result), "pid=" + pid, "sn=" + sn);
    }


    public void reportNetlink(int result, long execTime, String sn) {
        CommonApplication.reportDcStatistics("device_netlink", String.valueOf(result), String.valueOf(execTime), sn);
    }

    public void reportBindResult(String din, int pid, String sn) {
        CommonApplication.reportDcStatistics("device_bind_result", din, "pid=" +pid, "sn=" + sn);
    }

    /**
     * The current din is reset before asking the engine to refresh the server device list.
     */
    public void updateDeviceListAfterBind() {
        QLog.e(tag, "bindSucThenUpdateDin()");
        CurPlayDinManager.getInstance().updateCurPlayDin(-1L);
        TencentIMEngine.updateServerDeviceList();
    }
}
