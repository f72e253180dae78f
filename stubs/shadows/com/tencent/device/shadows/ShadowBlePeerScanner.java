// Stand-in for the devices near the phone that take their Wi-Fi over BLE: each unbound device of a
// BLE set-up product (linkType 4) not yet on a network advertises the set-up service 0000ffb1 with
// the tag that BleLinkManager checks, version 1 and its product id, and serves it when the app
// connects: the read of its serial number and a fresh token, the write of the Wi-Fi name and
// password (the same frame: 2-byte length, two field lengths, the fields), then the result notification (3 joined, 4 no Wi-Fi name),
// after which it is online in DevicePlatform's state. A shadow of BluetoothLeScanner, so that a scan
// hears them, over Robolectric's own Bluetooth device and GATT shadows.
package com.tencent.device.shadows;

import static com.tencent.device.shadows.DevicePlatform.*;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@Implements(BluetoothLeScanner.class)
public class ShadowBlePeerScanner extends ShadowBluetoothLeScanner {
    private static final UUID SERVICE = UUID.fromString("0000ffb1-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000a1ce-0000-1000-8000-00805f9b34fb");
    private static final UUID READ = UUID.fromString("00006196-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000a007-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    @Implementation
    @Override
    protected void startScan(List<ScanFilter> filters, ScanSettings settings, final ScanCallback callback) {
        super.startScan(filters, settings, callback);
        for (final JSONObject d : list(arr(state(), "devices"))) {
            JSONObject p = product(d.optInt("productId"));
            if (p == null || p.optInt("linkType") != 4 || arr(d, "binders").length() > 0 || d.optBoolean("online")) continue;
            later(() -> {
                if (getScanCallbacks().contains(callback)) callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement(d));
            });
        }
    }

    private static ScanResult advertisement(final JSONObject d) {
        int h = d.optString("serialNum").hashCode();
        BluetoothDevice dev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(String.format("C0:FF:%02X:%02X:%02X:%02X",
                h >>> 24, (h >> 16) & 0xFF, (h >> 8) & 0xFF, h & 0xFF));
        ((ShadowBluetoothDevice) Shadow.extract(dev)).setGattConnectionInterceptor(gatt -> serve(gatt, d));
        ByteBuffer b = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 3).put((byte) 0x03).putShort((short) 0xFFB1); // complete list of 16-bit services
        b.put((byte) 19).put((byte) 0x16).putShort((short) 0xFFB1); // service data
        b.put("xiaoweilink".getBytes(StandardCharsets.US_ASCII)).put((byte) 1).putInt(d.optInt("productId"));
        return new ScanResult(dev, ScanRecord.parseFromBytes(b.array()), -50, System.nanoTime());
    }

    /** The device's GATT server for one connection, answering through the app's own callback. */
    private static void serve(final BluetoothGatt gatt, final JSONObject d) {
        final ShadowBluetoothGatt g = Shadow.extract(gatt);
        final BluetoothGattCallback app = g.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(READ,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        final BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(read);
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        g.addDiscoverableService(service);
        g.allowCharacteristicNotification(notify);
        read.setValue(frame(d.optString("serialNum").getBytes(StandardCharsets.UTF_8),
                DeviceLinks.setupToken(d).getBytes(StandardCharsets.UTF_8)));
        final ByteArrayOutputStream got = new ByteArrayOutputStream();
        g.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gt, int status, int state) {
                app.onConnectionStateChange(gt, status, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gt, int status) {
                app.onServicesDiscovered(gt, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gt, BluetoothGattCharacteristic c, byte[] value, int status) {
                app.onCharacteristicRead(gt, c, value, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gt, BluetoothGattDescriptor desc, int status) {
                app.onDescriptorWrite(gt, desc, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gt, BluetoothGattCharacteristic c, int status) {
                if (c == write) received(got, c.getValue(), d, gatt, app, notify);
                app.onCharacteristicWrite(gt, c, status);
            }
        });
        later(() -> g.notifyConnection(gatt.getDevice().getAddress()));
    }

    /** Collects the written chunks; a whole frame is the Wi-Fi name and password to join. */
    private static void received(ByteArrayOutputStream got, byte[] chunk, JSONObject d, final BluetoothGatt gatt,
                                 final BluetoothGattCallback app, final BluetoothGattCharacteristic notify) {
        got.write(chunk, 0, chunk.length);
        byte[] f = got.toByteArray();
        if (f.length < 4 || f.length < ((f[0] & 0xFF) | (f[1] & 0xFF) << 8)) return;
        got.reset();
        byte[] ssid = Arrays.copyOfRange(f, 4, 4 + (f[2] & 0xFF));
        if (ssid.length > 0) put(d, "online", true);
        final byte[] result = {(byte) (ssid.length > 0 ? 3 : 4)};
        later(() -> {
            notify.setValue(result);
            app.onCharacteristicChanged(gatt, notify, result);
        });
    }

    private static byte[] frame(byte[] a, byte[] b) {
        ByteBuffer f = ByteBuffer.allocate(4 + a.length + b.length).order(ByteOrder.LITTLE_ENDIAN);
        f.putShort((short) f.capacity()).put((byte) a.length).put((byte) b.length).put(a).put(b);
        return f.array();
    }
}
