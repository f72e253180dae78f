/*
 * Connects to a BLE earphone through BluetoothClient, then turns on notifications so data the
 * device sends reaches a single listener; writeToDevice sends bytes back on the write
 * characteristic. bleConnect stores the MAC that every later call uses, so it must come first.
 * After a successful connect it requests a 200-byte MTU and registers notifications. The listener
 * hears about connection status both from the connect result and from a status listener registered
 * for that MAC. disConnectedBle disconnects on a background thread.
 */
package com.tencent.iot.earphone;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.iot.earphone.blelib.library.BluetoothClient;
import com.tencent.iot.earphone.blelib.library.connect.listener.BleConnectStatusListener;
import com.tencent.iot.earphone.blelib.library.connect.options.BleConnectOptions;
import com.tencent.iot.earphone.blelib.library.connect.response.BleConnectResponse;
import com.tencent.iot.earphone.blelib.library.connect.response.BleMtuResponse;
import com.tencent.iot.earphone.blelib.library.connect.response.BleNotifyResponse;
import com.tencent.iot.earphone.blelib.library.connect.response.BleWriteResponse;
import com.tencent.iot.earphone.blelib.library.model.BleGattProfile;
import com.tencent.iot.earphone.data.EarPhoneDef;
import com.tencent.iot.log.XWLog;

import java.util.UUID;

//蓝牙 连接 写数据 监听 接收数据
public class BleConnectNotifyManager {

    /**
     * onBleConnectStatus can fire twice for one connect, once from the connect result and once
     * from the status change.
     */
    public  interface  BleConnectNotifyListener{
        void onBleConnectStatus(boolean isConnected);
        void onReceiveDataFromDevice(byte[] receiveData);
    }
    private BluetoothDevice mBlueteethDevice = null;
    private String deviceMac ;
    private BluetoothClient mClient ;

    private BleConnectNotifyListener bleConnectNotifyListener;
    private String TAG = "BleConnectNotifyManager";


    private BleConnectOptions options = new BleConnectOptions.Builder()
            .setConnectRetry(3)   // 连接如果失败重试3次
            .setConnectTimeout(30000)   // 连接超时30s
            .setServiceDiscoverRetry(3)  // 发现服务如果失败重试3次
            .setServiceDiscoverTimeout(20000)  // 发现服务超时20s
            .build();

    private Handler uiHandler;

    /**
     * The client uses the application context; uiHandler runs the connect call on the main thread.
     */
    public BleConnectNotifyManager(Context context) {
        mClient = new BluetoothClient(context.getApplicationContext());
        uiHandler = new Handler(Looper.getMainLooper());
    }

    public void setBleConnectNotifyListener(BleConnectNotifyListener listener){
        bleConnectNotifyListener = listener;
    }

    /**
     * Synchronized so two calls cannot mix their device and MAC fields; a null device is ignored.
     * The status listener is registered before connecting so the first status change is caught.
     * The listener gets true only when the connect code is 0.
     */
    public synchronized void bleConnect(final BluetoothDevice bluetoothDevice){
        if (bluetoothDevice == null) {
            return;
        }
        mBlueteethDevice = bluetoothDevice;
        deviceMac =  mBlueteethDevice.getAddress();
        XWLog.w(TAG, "connectAndDiscovBle mac: " + deviceMac);
        mClient.registerConnectStatusListener(deviceMac, mBleConnectStatusListener);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                mClient.connect(deviceMac, options, new BleConnectResponse(){
                    @Override
                    public void onResponse(int code, BleGattProfile data) {
                        XWLog.w(TAG, "connectAndDiscovBle  connect code: " + code);
                        // 0 表示请求成功
                        if (code == 0) {
                            // connect and discover services success, maybe update ui

                            requestMTU(200);

                            registerNotifyFromDevice();

                        }
                        if (bleConnectNotifyListener != null){
                            bleConnectNotifyListener.onBleConnectStatus(code != 0 ? false : true);
                        }
                    }
                });
            }
        });

    }

    /**
     * Two steps: notify on the read characteristic forwards each received value to the listener,
     * and a write of ENABLE_NOTIFICATION_VALUE to the client configuration descriptor of the write
     * characteristic enables notifications there. Both result codes are only logged.
     */
    private void registerNotifyFromDevice() {

        /* setNotification 向设备发起notfiy 通道 */
        mClient.notify(deviceMac,
                EarPhoneDef.EAR_PHONE_SERVICE_UUID,
                EarPhoneDef.EAR_PHONE_READ_CHANNEL_UUID,
                new BleNotifyResponse() {
                    @Override
                    public void onNotify(UUID service, UUID character, byte[] value) {
                        if (bleConnectNotifyListener != null) {
                            bleConnectNotifyListener.onReceiveDataFromDevice(value);
                        }
                    }

                    @Override
                    public void onResponse(int code) {
                        XWLog.e(TAG, "bleReadCharacter notify code: " + code);
                    }
                });

        /*  向WRITE通道的description中 打开 ENABLE_NOTIFICATION 开关 */
        mClient.writeDescriptor(deviceMac,
                EarPhoneDef.EAR_PHONE_SERVICE_UUID,
                EarPhoneDef.EAR_PHONE_WRITE_CHANNEL_UUID,
                EarPhoneDef.CLIENT_CHARACTERISTIC_CONFIG_UUID,
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        XWLog.w(TAG, "bleReadCharacter writeDescriptor code: " + code);
                    }
                });
    }

    /**
     * Sends to the MAC from the last bleConnect; the result code is only logged, so callers are
     * not told of a failed write.
     */
    public void writeToDevice(byte[] bytes) {
        mClient.write(deviceMac,
                EarPhoneDef.EAR_PHONE_SERVICE_UUID,
                EarPhoneDef.EAR_PHONE_WRITE_CHANNEL_UUID,
                bytes,
                new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        XWLog.i(TAG, "responseToBleRead, write Character code: " + code);
                    }
                });
    }



    /**
     * On status 32 the listener unregisters itself and clears the device, so each bleConnect
     * registers it again. Any status other than 16 is reported to the listener as disconnected.
     */
    private final BleConnectStatusListener mBleConnectStatusListener = new BleConnectStatusListener() {

        // 16: 已连接, 32: 已断开
        @Override
        public void onConnectStatusChanged(String mac, int status) {
            if (status == 16) {
                XWLog.w(TAG, "onConnectStatusChanged  STATUS_CONNECTED");
            } else if (status == 32) {
                XWLog.w(TAG, "onConnectStatusChanged  STATUS_DISCONNECTED");
                mClient.unregisterConnectStatusListener(mac, mBleConnectStatusListener);
                mBlueteethDevice = null;
            }
            if (bleConnectNotifyListener != null){
                bleConnectNotifyListener.onBleConnectStatus(status == 16 ? true : false);
            }
        }
    };

    /**
     * Runs the disconnect on a new thread; with no MAC from bleConnect it does nothing, and
     * exceptions are only printed.
     */
    public void disConnectedBle() {
        XWLog.w(TAG,"closeIfNeed!");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mClient != null && !TextUtils.isEmpty(deviceMac)) {
                        mClient.disconnect(deviceMac);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void requestMTU(final int mtu) {
        // Only API 21 and above can request an MTU, and a value of 20 or less is skipped; 20 is
        // the payload size of the default 23-byte ATT MTU, so 200 passes.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && mtu > 20) {
            mClient.requestMtu(deviceMac, mtu, new BleMtuResponse() {
                @Override
                public void onResponse(int code, Integer data) {
                    XWLog.w(TAG, "requestMTU " + mtu + " code=" + code);
                }
            });
        }
    }
}
