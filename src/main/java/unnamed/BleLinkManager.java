/*
 * Runs a binding exchange with one BLE peripheral. start() stores the pid, sn and token to send,
 * resets the read buffer, scans in 10000 ms windows and arms one overall timeout. A device is
 * accepted when it advertises serviceUuid and its service data, or else its first manufacturer
 * entry, carries the expected tag and pid. The device is then connected, its services are
 * discovered and its read characteristic is read into readBuffer until the length prefix is met.
 * The parsed sn and token go to onSnToken, notifications are enabled and the local sn and token
 * are written in 18-byte chunks. A notify byte of 3 or 4 ends the session through postResult.
 */
package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;
import android.util.SparseArray;

import com.robotpajamas.blueteeth.BlueteethDevice;
import com.robotpajamas.blueteeth.BlueteethManager;
import com.robotpajamas.blueteeth.BlueteethResponse;
import com.robotpajamas.blueteeth.listeners.*;
import com.tencent.device.QLog;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class   BleLinkManager {
    //下发信息指令服务,发绑定信息给ble设备
    private static final UUID serviceUuid = UUID.fromString("0000ffb1-0000-1000-8000-00805f9b34fb");
    /**
     * Recomputed from serviceUuid by every constructor and used as the key when looking up
     * advertised service data.
     */
    private static UUID shortServiceUuid = null;
    private static final UUID writeCharUuid = UUID.fromString("0000a1ce-0000-1000-8000-00805f9b34fb");
    private static final UUID readCharUuid = UUID.fromString("00006196-0000-1000-8000-00805f9b34fb");
    private static final UUID notifyCharUuid = UUID.fromString("0000a007-0000-1000-8000-00805f9b34fb");
    private static String TAG = "BLELinkManager";
    private Activity activity;
    private Handler handler;
    private LinkCallback callback;
    /**
     * Highest version byte that matchesPid accepts; an advertised version above it ends the
     * session with result 4.
     */
    private int protocolVersion = 1;
    private BlueteethDevice device;
    /**
     * Set by start() and compared with the little-endian pid in the advertisement.
     */
    private int pid = 0;
    /**
     * Filled by parseReadSn from the read characteristic; readToken is null when the device sends
     * a token length of zero.
     */
    private String readSn = null;
    private String readToken = null;
    /**
     * Written to the device by buildLinkInfo; both are set by start().
     */
    private String linkSn = null;
    private String linkToken = null;
    private int retryCount = 0;
    /**
     * Set by postResult and cleared by start(); while it is set, retry() ignores every failure, so
     * a finished session is not rescanned.
     */
    private boolean finished = false;
    private Runnable timeoutRunnable = null;
    /**
     * Collects read chunks until the 2-byte length prefix is satisfied; it is reset by start(), by
     * retry() and after a complete record.
     */
    private ByteArrayOutputStream readBuffer = new ByteArrayOutputStream();



    public BleLinkManager(Activity activity) {
        this.activity = activity;
        this.handler = new Handler(Looper.getMainLooper());
        // Assigns a static field, so all instances share the same derived short UUID.
        shortServiceUuid = toShortUuid(serviceUuid);
    }


    public interface LinkCallback {
        public void onResult(int result);
        public void onSnToken(String sn, String token);
    }



    /**
     * Here scanSeconds sets only the overall timeout (30 gives 30000 ms); each scan window is
     * fixed at 10000 ms in startScan.
     */
    public void start(int pid, String sn, String token, int scanSeconds, int retryCount, LinkCallback callback) {
        Log.i(TAG, "start");
        this.callback = callback;
        this.linkSn = sn;
        this.linkToken = token;
        this.pid = pid;
        this.retryCount = retryCount;
        finished = false;
        // stop() runs after the new values are stored but before the new timeout is created, so it
        // cancels only the earlier session's timeout and device.
        stop();
        readBuffer.reset();
        startScan();
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Posts result 2 whenever it fires; only stop() cancels it, and postResult calls
                // stop() after delivering a result.
                postResult(2);
            }
        };
        handler.postDelayed(timeoutRunnable, scanSeconds*1000);
    }

    /**
     * Cancels the timeout, calls a_6() on any kept device and drops it, then calls b() on the
     * BlueteethManager; finished is left unchanged.
     */
    public void stop() {
        Log.i(TAG, "stop");
        handler.removeCallbacks(timeoutRunnable);
        if (this.device != null) {
            this.device.a_6();
            this.device = null;
        }
        BlueteethManager.a(this.activity).b();
    }

    /**
     * Consumes only request code 1000: RESULT_OK starts a scan, and any other result posts 1,
     * which also stops the session.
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

    private void postSnAndToken(final String sn, final String token) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSnToken(sn, token);
                }
            }
        });
    }

    /**
     * finished is set at once on the calling thread, so any retry() after this point does nothing;
     * the callback and then stop() run later on the UI thread.
     */
    private void postResult(final int result) {
        QLog.i(TAG, "postResult: " + result);
        finished = true;
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(result);
                }
                stop();
            }
        });
    }

    private void onBleUnsupported() {
    }

    public static boolean isBleSupported(Context context) {
        if (!context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            QLog.d(TAG, "No BLE Support...");
            return false;
        } else {
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            if (btAdapter == null) {
                QLog.d(TAG, "No BLE Support btAdapter is null...");
                return false;
            } else {
                if (!btAdapter.isEnabled()) {
                    return false;
                }

                return true;
            }
        }
    }

    /**
     * Partial read data is cleared, so a new connection starts a fresh record. With retryCount 1
     * the first failure rescans and leaves 0; the next failure only lowers it to -1, and then just
     * the timeout or a notify result can end the session.
     */
    private void retry() {
        QLog.i(TAG, "retry, left retryCount: " + retryCount + ", finish flag: " + finished);
        if (finished) {
            return;
        }
        readBuffer.reset();
        if (retryCount-- > 0) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The old device is always released here, whatever its state, before a new
                    // scan can pick another one.
                    if (device != null) {
                        device.a_6();
                        device = null;
                    }
                    startScan();
                }
            });
        }
    }

    private void startScan() {
        // Without BLE support nothing is scanned and nothing is posted, so the overall timeout
        // reports 2.
        if (!isBleSupported(this.activity)) {
            onBleUnsupported();
            return;
        }
        QLog.i(TAG, "startScan");
        BlueteethManager.a(this.activity).a(10000, new DeviceFoundListener() {
            @Override
            public void onDeviceFound(final BlueteethDevice bleDevice) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the first accepted hit is kept; later hits delivered before the
                        // scan ends find device already set and are ignored.
                        if (device == null) {
                            if (isXiaoweiDevice(bleDevice)) {
                                QLog.d(TAG, "stop scan");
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
                // A 10000 ms window with no accepted device counts as one failure for retry().
                if (device == null) {
                    QLog.i(TAG, "Scan timeout not found device");
                    retry();
                }
            }
        });
    }

    /**
     * Exact match against the 11-byte ASCII tag; any other byte or case fails.
     */
    private boolean isXiaoweiLink(byte[] service) {
        String BleService = new String(service, Charset.forName("US-ASCII"));
        return BleService.equals("xiaoweilink");
    }

    /**
     * Expects at least 16 little-endian bytes: 11 tag bytes, one version byte, then a 4-byte pid,
     * with later bytes ignored. For example the tag, version 1 and pid bytes 39 30 00 00 give pid
     * 12345. A version above protocolVersion does more than reject the device: it posts 4 and so
     * ends the session.
     */
    private boolean matchesPid(byte[] serviceData) {
        boolean found = false;
        if (serviceData != null && serviceData.length >= 16) {
            ByteBuffer buffer = ByteBuffer.wrap(serviceData).order(ByteOrder.LITTLE_ENDIAN);
            byte[] serviceStr = new byte[11];
            buffer.get(serviceStr);
            if (!isXiaoweiLink(serviceStr)) {
                QLog.d(TAG, "isXiaoweiLink false");
                return found;
            }
            byte ver = buffer.get();
            if (ver > protocolVersion) {
                QLog.d(TAG, "parsePid not support ");
                postResult(4);
                return found;
            }
            int devicePid = buffer.getInt();
            QLog.i(TAG, "parsePid device pid: " + devicePid + ", mPid: " + pid);
            if (pid == devicePid) {
                found = true;
            }
        }
        return found;
    }

    private byte[] getManufacturerData(BleScanRecord record) {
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
     * Service data under the short UUID is tried first, and the first manufacturer entry only when
     * that fails; either check can end the session through matchesPid if it carries a newer
     * version.
     */
    private boolean isXiaoweiDevice(BlueteethDevice device) {
        if (device == null) {
            return false;
        }

        BleScanRecord record = BleScanRecord.parseFromBytes(device.a_4());

        if (record == null || record.getServiceUuids() == null) {
            QLog.d(TAG, "Discover Device: Name: " + device.a() + ", Service uuid count: 0");
            return false;
        }

        QLog.d(TAG, "Discover Device: Name:" + device.a() + ", Service uuid count: " + record.getServiceUuids().size());
        if (record.getServiceUuids().isEmpty()) {
            return false;
        }

        for (ParcelUuid uuid : record.getServiceUuids()) {
            QLog.d(TAG, "Discover Device: service uuid: " + uuid.toString());
            if (uuid.getUuid().equals(serviceUuid)) {
                // 从serviceData获取pid
                boolean devicePid = matchesPid(record.getServiceData(new ParcelUuid(shortServiceUuid)));
                if (!devicePid) {
                    // vendor data 保存pid
                    devicePid = matchesPid(getManufacturerData(record));
                }
                if (devicePid) {
                    QLog.i(TAG, "Discover Device found xiaowei BLELink Server: " + device.b());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Record layout: a 2-byte little-endian total length, a one-byte sn length, a one-byte token
     * length, then the UTF-8 sn and token. The total must equal 4 plus both lengths: sn of 4 bytes
     * and token of 6 need total 14, so the record starts 0E 00 04 06. A record that fails a check
     * leaves readSn and readToken unchanged and posts nothing.
     */
    private void parseReadSn(byte[] snData) {
        if (snData == null) {
            QLog.i(TAG, "readSn data is null");
            return;
        }
        if (snData.length < 4) {
            QLog.i(TAG, "readSn data too short: " + snData.length);
            return;
        }
        ByteBuffer buffer = ByteBuffer.wrap(snData).order(ByteOrder.LITTLE_ENDIAN);
        char totalLen = buffer.getChar();
        byte snLen = buffer.get();
        byte tokenLen = buffer.get();
        QLog.i(TAG, "readSn totalLen: " + (int) totalLen + ", snLen: " + snLen + ", tokenLen: " + tokenLen + ", dataLen: " + snData.length);
        if (totalLen == 0 || snLen == 0 || (snLen + tokenLen + 4 != totalLen)) {
            return;
        }
        // Lengths are signed bytes, so a length byte of 0x80 or more reads as negative and is
        // rejected here, as is a record shorter than its declared payload.
        if (snLen < 0 || tokenLen < 0 || snLen + tokenLen > buffer.remaining()) {
            return;
        }
        byte[] snbyte = new byte[snLen];
        buffer.get(snbyte);
        try {
            readSn = new String(snbyte, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared before decoding, so a zero token length reports null rather than a token from an
        // earlier read.
        readToken = null;
        if (tokenLen != 0) {
            byte[] tokenbyte = new byte[tokenLen];
            buffer.get(tokenbyte);
            try {
                readToken = new String(tokenbyte, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        QLog.i(TAG, "readSn sn: " + readSn + ", token: " + readToken );
        postSnAndToken(readSn, readToken);
    }

    /**
     * Builds the same layout that parseReadSn reads, from linkSn and linkToken: an sn of 10 bytes
     * and a token of 16 give len 30, and the array starts 1E 00 0A 10. Each length is cast to one
     * byte and the total to a 16-bit char.
     */
    private byte[] buildLinkInfo() {
        byte[] snbyte = null;
        byte[] tokenbyte = null;
        int length = 0;
        int tokenLength = 0;

        try {
            snbyte = linkSn.getBytes("UTF-8");
            length = snbyte.length;
            tokenbyte = linkToken.getBytes("UTF-8");
            tokenLength = tokenbyte.length;
        } catch (Exception e) {
            e.printStackTrace();
        }

        int len = 4 + length + tokenLength;
        ByteBuffer bb = ByteBuffer.allocate(len).order(ByteOrder.LITTLE_ENDIAN);
        bb.putChar((char)len);
        bb.put((byte) length);
        //length of token
        bb.put((byte)tokenLength);
        bb.put(snbyte);
        if (tokenbyte != null) {
            bb.put(tokenbyte);
        }
        QLog.i(TAG, "getLinkInfoBytes len: " + len);
        return bb.array();
    }

    // 把绑定信息按18字节分批下发
    private void writeLinkInfo(final byte[] writeData, final int offset) {
        // Writes one chunk of at most 18 bytes and, on success, calls itself on the UI thread with
        // the rest; a null remainder ends the chain. For 30 bytes the first call writes bytes 0 to
        // 17 at offset 0, the second writes 18 to 29 at offset 18, and the third gets null and
        // returns. offset is used only for logging.
        if (writeData == null || device == null) {
            return;
        }
        QLog.i(TAG, "ble writeLinkInfo: " + offset);

        final byte[] tmpData;
        if (writeData.length > 18) {
            tmpData = Arrays.copyOfRange(writeData, 18, writeData.length);
        } else {
            tmpData = null;
        }

        final byte[] data;
        if (writeData.length > 18) {
            data = Arrays.copyOf(writeData, 18);
        } else {
            data = writeData;
        }

        final int nextOffset = offset + data.length;
        device.a(data, writeCharUuid, serviceUuid, new WriteResponseListener() {
            @Override
            public void onWriteResponse(final BlueteethResponse response) {
                QLog.i(TAG, "writeLinkInfo: " + response);
                if (response == BlueteethResponse.NO_ERROR) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            writeLinkInfo(tmpData, nextOffset);
                        }
                    });
                } else if (response == BlueteethResponse.BUSY) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Retry
                            writeLinkInfo(writeData, offset);
                        }
                    });
                } else {
                    // Any other write error drops the device and rescans, if retryCount allows.
                    retry();
                }
            }
        });
    }

    private void sendLinkInfo() {
        byte[] writeData = buildLinkInfo();
        QLog.i(TAG, "ble writeLinkInfo: " + writeData.length);
        writeLinkInfo(writeData, 0);
    }

    /**
     * Only the first byte of each notification is read: 3 ends the session with result 0, 4 ends
     * it with result 5, and any other value or an empty payload is ignored.
     */
    private void enableLinkNotify() {
        if (device == null) {
            QLog.e(TAG, "ble setLinkStatusNotify start error");
            return;
        }

        QLog.i(TAG, "ble setLinkStatusNotify start");
        this.device.a(true, notifyCharUuid, serviceUuid, new NotifyListener() {
            @Override
            public void onNotify(byte[] val) {
                if (val == null || val.length == 0) {
                    return;
                }
                QLog.i(TAG, "ble onLinkStatusNotify val: " + val[0]);
                if (val[0] == 3) {
                    postResult(0);
                } else if (val[0] == 4) {
                    postResult(5);
                }
            }
        });
    }

    /**
     * Each successful read is appended to readBuffer on the UI thread, and reading repeats until
     * at least 2 bytes are held and the little-endian length prefix is no larger than the bytes
     * held. A prefix of 30 after a 20-byte read triggers another read, and a 10-byte second read
     * completes the record. A complete record is parsed, notifications are enabled before link
     * info is written, and the buffer is cleared. BUSY repeats the read at once, and other errors
     * go to retry().
     */
    private void readSn() {
        if (device == null) {
            QLog.e(TAG, "ble readSn start error");
            return;
        }
        QLog.i(TAG, "ble readSn start");
        device.a(readCharUuid, serviceUuid, new ReadResponseListener() {
            @Override
            public void onReadResponse(final BlueteethResponse val, final byte[] data) {
                QLog.i(TAG, "ble read : " +  val);
                if (val == BlueteethResponse.NO_ERROR) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (data!=null && data.length > 0) {
                                try {
                                    readBuffer.write(data);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (readBuffer.size() > 0) {
                                    byte[] snData = readBuffer.toByteArray();
                                    if (snData.length < 2) {
                                        readSn();
                                        return;
                                    }
                                    ByteBuffer buffer = ByteBuffer.wrap(snData).order(ByteOrder.LITTLE_ENDIAN);
                                    char totalLen = buffer.getChar();
                                    QLog.i(TAG, "ble readSn infoLen: " + (int) totalLen + ", bosLen: " + readBuffer.size());
                                    if (totalLen <= readBuffer.size()) {
                                        parseReadSn(snData);
                                        enableLinkNotify();
                                        sendLinkInfo();
                                        readBuffer.reset();
                                    } else {
                                        readSn();
                                    }
                                }
                            }
                        }
                    });
                } else if (val == BlueteethResponse.BUSY) {
                    readSn();
                } else {
                    retry();
                }
            }
        });
    }

    /**
     * Successful discovery starts the read exchange; any other status rescans through retry().
     */
    private void discoverServices() {
        if (device == null) {
            QLog.e(TAG, "ble discoverBleServer start error");
            return;
        }
        QLog.i(TAG, "ble discoverBleServer start");
        this.device.a(new DiscoverServicesListener() {
            @Override
            public void onServicesDiscovered(BlueteethResponse status) {
                QLog.i(TAG, "ble device discover service: " + status);
                if (status == BlueteethResponse.NO_ERROR) {
                    readSn();
                } else {
                    retry();
                }
            }
        });
    }

    /**
     * Connect results are moved to the UI thread before choosing between discovery and retry().
     */
    private void connectDevice() {
        if (this.device == null) {
            QLog.e(TAG, "ble connectBleDevice start error");
            return;
        }
        QLog.i(TAG, "ble connectBleDevice start");
        this.device.a(false, new ConnectListener() {
            @Override
            public void onConnect(final boolean val) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        QLog.i(TAG, "ble connect : " + val);
                        if (val) {
                            discoverServices();
                        } else {
                            retry();
                        }
                    }
                });
            }
        });
    }

    /**
     * Takes the top 32 bits of the most significant half and keeps their low 16 bits, low byte
     * first: for 0000ffb1 that gives bytes B1 FF, which are passed to BleUuids.fromBytes to get
     * the service data key.
     */
    private static UUID toShortUuid(UUID longId) {
        byte[] bytes = new byte[2];
        long msb = longId.getMostSignificantBits();
        long v = (msb & 0xFFFFFFFF00000000L) >>> 32;
        bytes[0] = (byte) (v & 0xFF);
        bytes[1] = (byte) ((v & 0xFF00) >> 8);
        return BleUuids.fromBytes(bytes).getUuid();
    }

}
