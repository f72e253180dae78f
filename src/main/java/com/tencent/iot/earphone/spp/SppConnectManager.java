/*
 * Keeps at most one RFCOMM link to an earphone. connect() starts a worker thread that opens the
 * socket, publishes it, and then blocks in a read loop that splits the byte stream into packets
 * for the listener until the socket fails or is closed. connectLock guards the current attempt
 * token and the socket that is still connecting, so stop() can cancel an attempt at any stage by
 * clearing the token and closing that socket. Status callbacks are posted to the main thread,
 * while packet callbacks run on the worker thread.
 */
package com.tencent.iot.earphone.spp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.tencent.iot.earphone.data.EarPhoneDef;
import com.tencent.iot.earphone.utils.HandlerUtils;
import com.tencent.iot.log.XWLog;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 耳机SPP(RFCOMM)连接：连接、写数据，并把收到的字节流按包切开逐包回调。
 * 包格式：0xFF录音包 = 5字节头(长度为小端short@3) + 数据；其它包 = 6字节头(长度为小端short@4) + 数据
 */
public class SppConnectManager {

    public interface SppConnectListener {
        void onSppConnectStatus(boolean isConnected);

        void onReceiveDataFromDevice(byte[] data);
    }

    private static final String TAG = "SppConnectManager";
    private final Context context;
    /**
     * listener, socket and connected are volatile because the worker thread, the main thread and
     * callers of write and stop all read them without the lock.
     */
    private volatile SppConnectListener listener;
    private volatile BluetoothSocket socket;
    private volatile boolean connected = false;
    private final Object connectLock = new Object();
    /**
     * Identity token of the running attempt, or null. A worker that finds a different value knows
     * it has been cancelled.
     */
    private Object connectAttempt;
    /**
     * Holds a socket that exists but is not yet connected, so stop() can close it and abort the
     * blocking connect().
     */
    private BluetoothSocket pendingSocket;

    public SppConnectManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setSppConnectListener(SppConnectListener listener) {
        this.listener = listener;
    }

    public boolean isSppConnected() {
        return connected;
    }

    public void connect(String mac, boolean secure) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // An invalid address is reported as a disconnect on the main thread.
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            XWLog.e(TAG, "connect invalid mac: " + mac);
            notifyStatus(false);
            return;
        }
        connect(adapter.getRemoteDevice(mac), secure);
    }

    /**
     * @param secure true时用加密的RFCOMM连接
     */
    public synchronized void connect(final BluetoothDevice device, final boolean secure) {
        final Object attempt = new Object();
        synchronized (connectLock) {
            // Returns silently, with no status callback, when already connected, when an attempt
            // is already running, or when the device is null.
            if (connected || connectAttempt != null || device == null) {
                return;
            }
            connectAttempt = attempt;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket s = null;
                try {
                    s = secure ? device.createRfcommSocketToServiceRecord(EarPhoneDef.EAR_PHONE_SPP_UUID)
                            : device.createInsecureRfcommSocketToServiceRecord(EarPhoneDef.EAR_PHONE_SPP_UUID);
                    synchronized (connectLock) {
                        // Checked after the socket is created, so a stop() that ran in the
                        // meantime cancels before the blocking connect.
                        if (connectAttempt != attempt) {
                            throw new IOException("connect canceled");
                        }
                        pendingSocket = s;
                    }
                    s.connect();
                    synchronized (connectLock) {
                        // Checked again after connect(). If stop() ran while connecting, the new
                        // socket is closed in the catch block instead of being published.
                        if (connectAttempt != attempt) {
                            throw new IOException("connect canceled");
                        }
                        connectAttempt = null;
                        pendingSocket = null;
                        socket = s;
                        connected = true;
                    }
                    XWLog.d(TAG, "spp connected: " + device.getAddress());
                    notifyStatus(true);
                    // Blocks until the stream throws, for example when stop() closes the socket.
                    readLoop(s);
                } catch (IOException | SecurityException e) {
                    XWLog.e(TAG, "spp connect or read fail: " + e);
                    synchronized (connectLock) {
                        if (connectAttempt == attempt) {
                            connectAttempt = null;
                            pendingSocket = null;
                        }
                    }
                    closeQuietly(s);
                }
                // A null s, or a socket already cleared by stop(), still reports a disconnect. If
                // a newer connection has already replaced socket, this finishing thread leaves
                // that connection's state alone.
                if (socket == s || socket == null) {
                    socket = null;
                    connected = false;
                    notifyStatus(false);
                }
            }
        }, "spp_connect").start();
    }

    private void readLoop(BluetoothSocket s) throws IOException {
        DataInputStream in = new DataInputStream(s.getInputStream());
        while (true) {
            int cmd = in.readUnsignedByte();
            int headLen = cmd == 0xFF ? 5 : 6;
            byte[] head = new byte[headLen];
            head[0] = (byte) cmd;
            in.readFully(head, 1, headLen - 1);
            // Example: FF 01 02 10 00 is a 5-byte head with length 0x0010, giving a 21-byte
            // packet. For other commands the length sits in head bytes 4 and 5.
            int len = (head[headLen - 2] & 0xFF) | ((head[headLen - 1] & 0xFF) << 8);
            byte[] packet = new byte[headLen + len];
            System.arraycopy(head, 0, packet, 0, headLen);
            // readFully throws EOFException if the stream ends in the middle of a packet, which
            // ends the loop through the worker's catch block.
            in.readFully(packet, headLen, len);
            final SppConnectListener l = listener;
            if (l != null) {
                l.onReceiveDataFromDevice(packet);
            }
        }
    }

    public boolean write(byte[] data) {
        BluetoothSocket s = socket;
        if (s == null || data == null) {
            XWLog.e(TAG, "write but spp not connected");
            return false;
        }
        try {
            OutputStream out = s.getOutputStream();
            // Serializes writes from different threads so that packets are not interleaved on the
            // stream.
            synchronized (this) {
                out.write(data);
                out.flush();
            }
            return true;
        } catch (IOException e) {
            XWLog.e(TAG, "spp write fail: " + e);
            return false;
        }
    }

    public void stop() {
        BluetoothSocket pending;
        synchronized (connectLock) {
            // Clearing the token makes a running worker treat its attempt as cancelled at its next
            // check.
            connectAttempt = null;
            pending = pendingSocket;
            pendingSocket = null;
        }
        BluetoothSocket s = socket;
        socket = null;
        connected = false;
        // Closing the connected socket makes readLoop throw, so the worker exits and posts the
        // disconnect.
        closeQuietly(s);
        closeQuietly(pending);
    }

    private void closeQuietly(BluetoothSocket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void notifyStatus(final boolean isConnected) {
        HandlerUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                SppConnectListener l = listener;
                if (l != null) {
                    l.onSppConnectStatus(isConnected);
                }
            }
        });
    }
}
