/*
 * Converts 2-, 4- or 16-byte Bluetooth UUID fields, as found in advertising data, into a
 * ParcelUuid. Short forms are placed into the Bluetooth base UUID.
 */
package unnamed;

import android.os.ParcelUuid;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

final class BleUuids {

    static final ParcelUuid baseUuid = ParcelUuid.fromString("00000000-0000-1000-8000-00805F9B34FB");

    static ParcelUuid fromBytes(byte[] uuidBytes) {
        if (uuidBytes == null) throw new IllegalArgumentException("uuidBytes cannot be null");
        final int length = uuidBytes.length;
        // Any other length, or null, throws IllegalArgumentException, which parseFromBytes
        // catches.
        if (length != 2 && length != 4 && length != 16) throw new IllegalArgumentException("uuidBytes length invalid - " + length);

        // Construct a 128 bit UUID.
        if (length == 16) {
            // The bytes are little-endian, so bytes 8 to 15 form the high half and bytes 0 to 7
            // the low half.
            ByteBuffer buffer = ByteBuffer.wrap(uuidBytes).order(ByteOrder.LITTLE_ENDIAN);
            long msb = buffer.getLong(8);
            long lsb = buffer.getLong(0);
            return new ParcelUuid(new UUID(msb, lsb));
        }

        long shortUuid;
        if (length == 2) {
            shortUuid = uuidBytes[0] & 0xFF;
            shortUuid += (uuidBytes[1] & 0xFF) << 8;
        } else {
            shortUuid = uuidBytes[0] & 0xFF;
            shortUuid += (uuidBytes[1] & 0xFF) << 8;
            shortUuid += (uuidBytes[2] & 0xFF) << 16;
            shortUuid += (uuidBytes[3] & 0xFF) << 24;
        }
        // The short value lands in bits 32 to 63. For example, bytes 0D 18 give 0x180D and thus
        // 0000180D-0000-1000-8000-00805F9B34FB.
        long msb = baseUuid.getUuid().getMostSignificantBits() + (shortUuid << 32);
        long lsb = baseUuid.getUuid().getLeastSignificantBits();
        return new ParcelUuid(new UUID(msb, lsb));
    }
}
