/*
 * Walks a list of Bluetooth devices one at a time, asking each for its service UUIDs via SDP and
 * reporting the first that advertises the earphone SPP UUID. The constructor registers a receiver
 * for the UUID broadcast. addDevice or addDevices replaces the list, and startDiscover queries its
 * first entry. Each broadcast for the current device either reports a match, re-queries after
 * retryInterval milliseconds while that device's attempt count is below retryCount, or moves to
 * the next device. A match or running out of devices calls stopDiscover, which empties the list
 * and cancels pending retries; destroy also unregisters the receiver and drops the listener.
 */
package com.tencent.iot.earphone;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.tencent.iot.earphone.data.EarPhoneDef;
import com.tencent.iot.earphone.utils.IpUtils;
import com.tencent.iot.log.XWLog;

import java.util.ArrayList;
import java.util.List;

public class UUIDDiscover {

    public interface DiscoverSppListener{
        void onDiscoverSpp(BluetoothDevice device);
    }

    private static final String TAG = "UUIDDiscover";
    private List<BluetoothDeviceWrapper> deviceList = new ArrayList<>();
    private Context context;
    private DiscoverSppListener discoverSppListener;
    private BluetoothDeviceWrapper currentDevice;
    /**
     * Position of currentDevice in deviceList; fetchNextDevice advances it.
     */
    private int currentDeviceIndex = 0;
    /**
     * Upper bound on SDP requests per device, counting the first. With 3, a device is queried
     * three times before the walk moves on, while 0 or 1 allow a single query.
     */
    private int retryCount = 0;
    private int retryInterval = 0;

    /**
     * Bound to the main looper, so delayed retries run on the main thread and stopDiscover can
     * cancel them all at once.
     */
    private Handler discoverHandler = new Handler(Looper.getMainLooper());

    public UUIDDiscover(Context context, DiscoverSppListener discoverSppListener) {
        this.context = context;
        this.discoverSppListener = discoverSppListener;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.bluetooth.device.action.UUID");
        try {
            // A registration failure is swallowed, and discovery then gets no UUID broadcasts.
            context.registerReceiver(broadcastReceiver, intentFilter);
        }catch (Exception e){}
    }

    /**
     * Replaces the whole list with this one device and resets its attempt count. A null device
     * leaves the existing list untouched.
     */
    public void addDevice(BluetoothDevice device) {
        if(device == null)
            return;
        deviceList.clear();
        BluetoothDeviceWrapper wrapper = new BluetoothDeviceWrapper();
        wrapper.bluetoothDevice = device;
        wrapper.count = 0;
        deviceList.add(wrapper);
    }

    /**
     * Replaces the list with fresh wrappers. A null or empty list is ignored and the previous list
     * is kept.
     */
    public void addDevices(List<BluetoothDevice> list) {
        if(list == null || list.size() <= 0){
            return;
        }
        deviceList.clear();
        for(BluetoothDevice device : list){
            BluetoothDeviceWrapper wrapper = new BluetoothDeviceWrapper();
            wrapper.bluetoothDevice = device;
            wrapper.count = 0;
            deviceList.add(wrapper);
        }
    }

    /**
     * Does nothing on an empty list, which is the state after stopDiscover, so devices must be
     * added again before each start.
     */
    public void startDiscover(int retryCount, int retryInterval) {
        XWLog.d(TAG, "startDiscover");
        if(deviceList.size() <= 0){
            return;
        }
        this.retryCount = retryCount;
        this.retryInterval = retryInterval;
        currentDevice = deviceList.get(0);
        currentDeviceIndex = 0;
        doDiscover();
    }

    /**
     * Nulling currentDevice makes the receiver ignore later UUID broadcasts until the next start.
     */
    public void stopDiscover() {
        XWLog.d(TAG, "stopDiscover");
        deviceList.clear();
        currentDevice = null;
        discoverHandler.removeCallbacksAndMessages(null);
    }

    public void destroy(){
        stopDiscover();
        discoverSppListener = null;
        try {
            context.unregisterReceiver(broadcastReceiver);
        } catch (Exception e){}
    }

    private void doDiscover(){
        XWLog.d(TAG, "doDiscover");
        if(currentDevice == null || currentDevice.bluetoothDevice == null)
        {
            return;
        }
        // Below API 15 nothing is requested and count does not grow, so no broadcast arrives and
        // the walk goes no further.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // The answer arrives asynchronously as the UUID broadcast handled below; the boolean
            // result of this call is ignored.
            currentDevice.bluetoothDevice.fetchUuidsWithSdp();
            currentDevice.count++;
        }
    }

    /**
     * Moves to the next entry. Past the end it returns false and leaves currentDevice on the last
     * entry.
     */
    private boolean fetchNextDevice(){
        boolean result = false;
        currentDeviceIndex++;
        if(deviceList.size() > 0 && currentDeviceIndex < deviceList.size()) {
            currentDevice = deviceList.get(currentDeviceIndex);
            result = true;
        }
        return result;
    }

    private void notifyDiscovered(BluetoothDevice device){
        if(discoverSppListener != null)
            discoverSppListener.onDiscoverSpp(device);
    }

    /**
     * Checks the device's locally cached UUIDs from getUuids; null or empty input yields false.
     */
    private boolean isBluetoothSupportSpp(ParcelUuid[] uuids){
        boolean result = false;
        if(uuids != null && uuids.length > 0){
            for(ParcelUuid parcelUuid: uuids){
                if(parcelUuid != null && IpUtils.isUUIDEquals(EarPhoneDef.EAR_PHONE_SPP_UUID.toString(), parcelUuid.toString())){
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null) {
                return;
            }
            // The literals are the framework's ACTION_UUID action and its EXTRA_DEVICE and
            // EXTRA_UUID keys.
            if ("android.bluetooth.device.action.UUID".equals(intent.getAction())) {
                BluetoothDevice extraDevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                if(extraDevice == null || currentDevice == null || currentDevice.bluetoothDevice == null){
                    return;
                }
                String extraMac = extraDevice.getAddress();
                String currentDeviceMac = currentDevice.bluetoothDevice.getAddress();
                if(TextUtils.isEmpty(extraMac) || TextUtils.isEmpty(currentDeviceMac)) {
                    return;
                }
                // Results for any device other than the current one are dropped, so they cannot
                // advance or stop the walk.
                if(!extraMac.equals(currentDeviceMac)) {
                    return;
                }
                // The UUIDs carried in the broadcast are checked first, and the device's cached
                // UUIDs only if none of these match.
                Parcelable p[] = intent.getParcelableArrayExtra("android.bluetooth.device.extra.UUID");
                boolean UUID1 = false;
                if (p != null)
                    for (Parcelable uuid : p) {
                        if (uuid != null) {
                            String pUUID = uuid.toString();
                            //is SPP Device?
                            boolean isEqual = IpUtils.isUUIDEquals(EarPhoneDef.EAR_PHONE_SPP_UUID.toString(), pUUID);
                            if (isEqual) {
                                UUID1 = true;
                                break;
                            }
                        }
                    }
                XWLog.e(TAG, "1 isSupportSpp: " + UUID1);
                if(UUID1) {
                    // The device is saved before stopDiscover nulls currentDevice, then reported.
                    BluetoothDevice found = currentDevice.bluetoothDevice;
                    stopDiscover();
                    notifyDiscovered(found);
                } else {
                    //获取远端设备的public和restricted服务
                    ParcelUuid[] parcelUuids = extraDevice.getUuids();
                    boolean UUID2 = isBluetoothSupportSpp(parcelUuids);
                    XWLog.e(TAG, "2 isSupportSpp: " + UUID2);
                    if(UUID2) {
                        BluetoothDevice found = currentDevice.bluetoothDevice;
                        stopDiscover();
                        notifyDiscovered(found);
                    } else {
                        XWLog.e(TAG, "retryCount: " + currentDevice.count);
                        // With retryCount 2: the first query sets count to 1, 1 < 2 schedules a
                        // retry, and that retry sets count to 2, so the next miss moves on.
                        if(currentDevice.count < retryCount){
                            discoverHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    doDiscover();
                                }
                            }, retryInterval);
                        }else{
                            if(fetchNextDevice()) {
                                doDiscover();
                            } else{
                                // When the list is exhausted without a match, discovery stops and
                                // the listener is not called.
                                stopDiscover();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Pairs a device with count, the number of SDP requests issued for it so far, which is
     * compared against retryCount.
     */
    static class BluetoothDeviceWrapper{

        public BluetoothDevice bluetoothDevice;
        public int count;

        private BluetoothDeviceWrapper() {}
    }
}
