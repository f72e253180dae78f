/*
 * Parses a raw BLE advertising payload into flags, service UUIDs, manufacturer data, service data,
 * TX power and local name. The payload is read as a chain of length-type-data structures. Short
 * UUIDs are widened to 128 bits through BleUuids. parseFromBytes is the only way to build an
 * instance. Any exception during parsing yields a record that keeps only the raw bytes.
 */
package unnamed;

import android.os.ParcelUuid;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BleScanRecord {

    private final static String TAG = "ScanRecord";

    @Nullable
    public List<ParcelUuid> getServiceUuids() {
        return serviceUuids;
    }

    /**
     * Returns the internal SparseArray itself; it is null for a record whose parse failed.
     */
    public SparseArray<byte[]> getManufacturerData() {
        return manufacturerData;
    }

    /**
     * Returns the service data byte array associated with the {@code serviceDataUuid}.
     */
    @Nullable
    public byte[] getServiceData(ParcelUuid serviceDataUuid) {
        if (serviceDataUuid == null) {
            return null;
        }
        return serviceData.get(serviceDataUuid);
    }

    /**
     * Advertising flags indicating the discoverable mode and capability of the device. Returns
     * -1 if the flag field is not set.
     */
    private final int advertiseFlags;

    /**
     * Null, not empty, when the payload carried no service UUIDs or the parse failed.
     */
    @Nullable
    private final List<ParcelUuid> serviceUuids;
    //	私有数据
    private final SparseArray<byte[]> manufacturerData;
    //	业务数据
    private final Map<ParcelUuid, byte[]> serviceData;

    /**
     * Transmission power level(in dB).
     */
    private final int txPowerLevel;

    /**
     * Local name of the BLE device.
     */
    private final String deviceName;

    /**
     * Raw bytes of scan record.
     */
    private final byte[] rawBytes;

    /**
     * Used only by parseFromBytes; it stores references without copying.
     */
    private BleScanRecord(List<ParcelUuid> serviceUuids,
                          SparseArray<byte[]> manufacturerData,
                          Map<ParcelUuid, byte[]> serviceData,
                          int advertiseFlags, int txPowerLevel, String localName,
                          byte[] rawBytes) {
        this.serviceUuids = serviceUuids;
        this.manufacturerData = manufacturerData;
        this.serviceData = serviceData;
        deviceName = localName;
        this.advertiseFlags = advertiseFlags;
        this.txPowerLevel = txPowerLevel;
        this.rawBytes = rawBytes;
    }

    /**
     * Parse scan record bytes to {@link BleScanRecord}.
     */
    public static BleScanRecord parseFromBytes(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }

        // Defaults: advertiseFlag -1 and txPowerLevel Integer.MIN_VALUE mark fields that were
        // absent.
        int currentPos = 0;
        int advertiseFlag = -1;
        List<ParcelUuid> serviceUuids = new ArrayList<ParcelUuid>();
        String localName = null;
        int txPowerLevel = Integer.MIN_VALUE;

        SparseArray<byte[]> manufacturerData = new SparseArray<byte[]>();
        Map<ParcelUuid, byte[]> serviceData = new HashMap<ParcelUuid, byte[]>();

        try {
            while (currentPos < scanRecord.length) {
                // length is unsigned int.
                int length = scanRecord[currentPos++] & 0xFF;
                // A zero length byte ends parsing, even if bytes remain, for example zero padding
                // after the last structure.
                if (length == 0) {
                    break;
                }

                // Note the length includes the length of the field type itself.
                int dataLength = length - 1;
                // fieldType is unsigned int.
                int fieldType = scanRecord[currentPos++] & 0xFF;
                switch (fieldType) {
                    case 0x01://选项
                        advertiseFlag = scanRecord[currentPos] & 0xFF;
                        break;
                    case 0x02://16位不完全服务UUID
                    case 0x03://16位完全服务UUID列表
                        parseUuids(scanRecord, currentPos, dataLength, 2, serviceUuids);
                        break;
                    case 0x04://32位不完全服务UUID列表
                    case 0x05://32位完全服务UUID列表
                        parseUuids(scanRecord, currentPos, dataLength, 4, serviceUuids);
                        break;
                    case 0x06://128位不完全服务UUID
                    case 0x07://128位完全服务UUID
                        parseUuids(scanRecord, currentPos, dataLength, 16, serviceUuids);
                        break;
                    case 0x08://设备名字短
                    case 0x09://设备名字
                        localName = new String(extractBytes(scanRecord, currentPos, dataLength));
                        break;
                    case 0x0A://最大广播功率
                        // The byte is read signed, so 0xF4 becomes -12 rather than 244.
                        txPowerLevel = scanRecord[currentPos];
                        break;
                    case 0x16://服务数据
                        // Only a 16-bit UUID is taken from the first two bytes. The rest,
                        // dataLength - 2 bytes, is stored as the value, and a duplicate UUID
                        // overwrites the earlier entry.
                        ParcelUuid serviceDataUuid = BleUuids.fromBytes(extractBytes(scanRecord, currentPos, 2));
                        serviceData.put(serviceDataUuid, extractBytes(scanRecord, currentPos + 2, dataLength - 2));

                        break;
                    case 0xFF://自定义数据
                        // When exactly one entry already exists, the new id is pre-incremented
                        // before storing. For example, a second block with id 0x004C is stored
                        // under 0x004D. With two or more entries, the else branch stores the id
                        // unchanged.
                        if (manufacturerData.size() == 1) {
                            //兼容模式
                            int manufactureId = scanRecord[currentPos + 0] & 0xFF;
                            manufactureId += (((scanRecord[currentPos + 1]) & 0xFF) << 8);
                            byte[] manufactureData = extractBytes(scanRecord, currentPos + 2, dataLength - 2);
                            manufacturerData.put(++manufactureId, manufactureData);
                        } else {
                            int manufactureId = scanRecord[currentPos + 0] & 0xFF;
                            manufactureId += (((scanRecord[currentPos + 1]) & 0xFF) << 8);
                            byte[] manufactureData = extractBytes(scanRecord, currentPos + 2, dataLength - 2);
                            manufacturerData.put(manufactureId, manufactureData);
                        }

                        break;
                    default:
                        // Just ignore, we don't handle such data type.
                        break;
                }
                // The skip uses the length byte, not what the case consumed, so unknown types are
                // stepped over as well.
                currentPos += dataLength;
            }

            if (serviceUuids.isEmpty()) {
                serviceUuids = null;
            }
            return new BleScanRecord(serviceUuids, manufacturerData,
                    serviceData, advertiseFlag, txPowerLevel, localName, scanRecord);
        } catch (Exception e) {
            Log.e(TAG, "unable to parse scan record: " + Arrays.toString(scanRecord));
            // As the record is invalid, ignore all the parsed results for this packet
            // and return an empty record with raw scanRecord bytes in results
            return new BleScanRecord(null, null, null,
                    -1, Integer.MIN_VALUE, null, scanRecord);
        }

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BleScanRecord that = (BleScanRecord) o;

        if (advertiseFlags != that.advertiseFlags) return false;
        if (txPowerLevel != that.txPowerLevel) return false;
        if (serviceUuids != null ? !serviceUuids.equals(that.serviceUuids) : that.serviceUuids != null)
            return false;
        if (manufacturerData != null ? !manufacturerData.equals(that.manufacturerData) : that.manufacturerData != null)
            return false;
        if (serviceData != null ? !serviceData.equals(that.serviceData) : that.serviceData != null)
            return false;
        if (deviceName != null ? !deviceName.equals(that.deviceName) : that.deviceName != null)
            return false;
        return Arrays.equals(rawBytes, that.rawBytes);

    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, so equal records hash alike.
        int result = advertiseFlags;
        result = 31 * result + (serviceUuids != null ? serviceUuids.hashCode() : 0);
        result = 31 * result + (manufacturerData != null ? manufacturerData.hashCode() : 0);
        result = 31 * result + (serviceData != null ? serviceData.hashCode() : 0);
        result = 31 * result + txPowerLevel;
        result = 31 * result + (deviceName != null ? deviceName.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(rawBytes);
        return result;
    }

    @Override
    public String toString() {
        return "ScanRecord [mAdvertiseFlags=" + advertiseFlags
                + ", mServiceUuids=" + serviceUuids
                + ", mManufacturerSpecificData="
                + ScanDataFormatter.format(manufacturerData)
                + ", mServiceData=" + ScanDataFormatter.format(serviceData)
                + ", mTxPowerLevel=" + txPowerLevel
                + ", mDeviceName=" + deviceName + "]";
    }

    // Parse service UUIDs.
    private static int parseUuids(byte[] scanRecord, int currentPos, int dataLength,
                                  int uuidLength, List<ParcelUuid> serviceUuids) {
        // Consumes dataLength in steps of uuidLength; for example, dataLength 4 with uuidLength 2
        // yields two UUIDs.
        while (dataLength > 0) {
            byte[] uuidBytes = extractBytes(scanRecord, currentPos,
                    uuidLength);
            serviceUuids.add(BleUuids.fromBytes(uuidBytes));
            dataLength -= uuidLength;
            currentPos += uuidLength;
        }
        return currentPos;
    }

    // Helper method to extract bytes from byte array.
    private static byte[] extractBytes(byte[] scanRecord, int start, int length) {
        // Throws for a negative length or a range past the array end; parseFromBytes catches both.
        byte[] bytes = new byte[length];
        System.arraycopy(scanRecord, start, bytes, 0, length);
        return bytes;
    }
}
