/*
 * Uses the base scan loop only to read a product id from the first device that advertises
 * serviceUuid, and never connects, because matchesServices always returns false. The pid comes
 * from the service data under the derived short UUID, or else from the first manufacturer entry. A
 * nonzero pid goes to the listener, and stop() then ends scanning and cancels the base connect
 * timeout.
 */
package unnamed;

import android.app.Activity;
import android.os.ParcelUuid;

import com.robotpajamas.blueteeth.BlueteethDevice;
import com.tencent.device.QLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.UUID;

public class BleOnlyFindDeviceManager extends BleGeneralManager {
    private static final UUID serviceUuid = UUID.fromString("0000ffb1-0000-1000-8000-00805f9b34fb");
    /**
     * Static and rewritten by each constructor.
     */
    private static UUID shortServiceUuid = null;
    public interface FindResultCallback {
        public void onResult(int pid);
    }

    private final String tag = "BleOnlyFindDeviceManager";
    /**
     * With no listener set, a found pid is dropped and scanning goes on.
     */
    private FindResultCallback listener;
    public BleOnlyFindDeviceManager(Activity activity) {
        super(activity);
        shortServiceUuid = toShortUuid(serviceUuid);
    }

    public void setListener(FindResultCallback listener) {
        this.listener = listener;
    }

    @Override
    boolean matchesServices(BlueteethDevice device, BleScanRecord record) {
        for (ParcelUuid uuid : record.getServiceUuids()) {
            QLog.d(tag, "Discover Device: service uuid: " + uuid.toString());
            if (uuid.getUuid().equals(serviceUuid)) {
                // 从serviceData获取pid
                int pid = parsePid(record.getServiceData(new ParcelUuid(shortServiceUuid)));
                if (pid == 0) {
                    // vendor data 保存pid
                    pid = parsePid(getManufacturerData(record));
                }
                // A pid of 0 means not found, so a device that advertises pid 0 is never reported.
                if (pid != 0 && listener != null) {
                    listener.onResult(pid);
                    QLog.e(tag, "Discover Device found xiaowei BLELink Server: " + device.b());
                    // 找到一个就不再查找
                    stop();
                }
                break;
            }
        }
        return false;
    }

    /**
     * Same 16-byte layout as BleLinkManager.matchesPid: an 11-byte tag, a version byte that is
     * only logged here, then a little-endian 4-byte pid. Data that is too short or has the wrong
     * tag gives 0.
     */
    private int parsePid(byte[] serviceData) {
        if (serviceData != null && serviceData.length >= 16) {
            ByteBuffer buffer = ByteBuffer.wrap(serviceData).order(ByteOrder.LITTLE_ENDIAN);
            byte[] serviceStr = new byte[11];
            buffer.get(serviceStr);
            if (!isXiaoweiLink(serviceStr)) {
                QLog.d(tag, "is XiaoWei Link false");
                return 0;
            }
            byte ver = buffer.get();
            QLog.d(tag, "xiao wiao ble ver is = " + ver);
            int devicePid = buffer.getInt();
            QLog.e(tag, "xiao wiao ble find pid is = " + devicePid);
            return devicePid;
        }
        return 0;
    }

    private boolean isXiaoweiLink(byte[] service) {
        String BleService = new String(service, Charset.forName("US-ASCII"));
        return BleService.equals("xiaoweilink");
    }

    private UUID toShortUuid(UUID longId) {
        byte[] bytes = new byte[2];
        long msb = longId.getMostSignificantBits();
        long v = (msb & 0xFFFFFFFF00000000L) >>> 32;
        bytes[0] = (byte) (v & 0xFF);
        bytes[1] = (byte) ((v & 0xFF00) >> 8);
        return BleUuids.fromBytes(bytes).getUuid();
    }
}
