/*
 * Finds, by BLE beacon scanning, the earphone whose advertisement carries the MAC of an already
 * connected Bluetooth device, and reports it to a listener. startBleScan looks the MAC up in the
 * local headset DB to choose how many scan cycles to allow. It then calls cycleBleScan, which
 * binds the beacon service through InternalBeaconConsumer or restarts beaconing if already bound.
 * The consumer's onLeScan hands each result to a worker HandlerThread for filtering, and
 * onCycleEnd counts cycles against the limit. A match or the limit leads to stopBleScan, which
 * tears down the worker, beaconing and binding and returns the state to idle. The static
 * beaconConsumer and serviceConnected are shared by every instance.
 */
package com.tencent.iot.earphone;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.iot.earphone.beacon.BeaconConsumer;
import com.tencent.iot.earphone.beacon.BeaconManager;
import com.tencent.iot.earphone.db.BtHeadsetLocalDataSource;
import com.tencent.iot.earphone.devicefilter.XiaoweiEarPhoneFilter;
import com.tencent.iot.earphone.verify.BlueVerifyHelper;
import com.tencent.iot.log.XWLog;

import java.util.HashMap;
import java.util.Map;

public class BeaconScanManager{

    public static final  int DEFAULT_CYCLE_COUNT = 10; // 默认扫描10个周期
    public static final  int MAX_CYCLE_COUNT = 100; // 扫描到小蔚蓝牙耳机后，最大扫描100个周期
    private int mCycleMaxCount = DEFAULT_CYCLE_COUNT; // 最大扫描次数，为0则无限扫描
    /**
     * Incremented by onCycleEnd and reset to 0 by cycleBleScan and by a service disconnect.
     */
    private int mCurCycleCount = 0; // 扫描周期计数
    /**
     * MAC of the connected device with colons removed, e.g. AA:BB:CC:DD:EE:FF becomes
     * AABBCCDDEEFF; compared case-insensitively with DB keys and with the MAC parsed from the BLE
     * advertisement.
     */
    private String mCurBtMacAddr = "";
    /**
     * Product id taken from the DB entry whose key matches mCurBtMacAddr; here it is only used in
     * log lines and the "not found" check.
     */
    private int mPid = 0;
    private static final String TAG = "BeaconScanManager";
    private Context context;
    private BeaconManager beaconManager;
    /**
     * Static and volatile: set true when the beacon service connects and false when it
     * disconnects; stopBleScan returns without doing anything while it is false.
     */
    private static volatile boolean serviceConnected=false;
    /**
     * Static, so isBound checks and getBeaconConsumer return the consumer last bound by any
     * instance; it is set to null on disconnect so the next cycleBleScan binds a new one.
     */
    private static BeaconConsumer beaconConsumer;
    /**
     * onDeviceScanning fires when the connected MAC is already in the DB; onDeviceFound fires on
     * the worker thread once an advertisement for that MAC is matched.
     */
    public interface BeaconScanListener{
        //扫描到小蔚设备
        void onDeviceFound(BluetoothDevice bluetoothDevice, EarPhoneCtrEngine.EarPhoneInfoInBle earPhoneInfoInBle);
        void onDeviceScanning();
    }
    private BeaconScanListener beaconScanListener;
    /**
     * Handler on the EarPhoneThread worker where onLeScan runs the filter; while it is null, scan
     * results are dropped.
     */
    private Handler scanRecordHandler;
    private HandlerThread handlerThread;
    private BtHeadsetLocalDataSource btHeadsetLocalDataSource;


    public BeaconScanManager(Context context){
        super();
        this.context = context;
        beaconManager = BeaconManager.getInstanceForApplication(context.getApplicationContext());
        // Keeps the scanner in this process, so the consumer callbacks below are called in this
        // process.
        beaconManager.setScannerInSameProcess(true);
        btHeadsetLocalDataSource = new BtHeadsetLocalDataSource();
    }

    //设置扫描参数
    public void setScanParameters(int cycleMaxCount, long scanPeriod){
        // cycleBleScan overwrites mCycleMaxCount with the count it uses, so this value only
        // survives as the limit for a device missing from a non-empty DB, until the next scan
        // replaces it.
        mCycleMaxCount = cycleMaxCount;
        beaconManager.setScanPeriod(scanPeriod);
    }

    public void setBeaconScanListener(BeaconScanListener beaconScanListener){
        this.beaconScanListener = beaconScanListener;
    }

    enum  BLEScanState{
        BLE_SCANNING,
        BLE_SCAN_IDEL;
    }
    public static BeaconConsumer getBeaconConsumer(){
        return beaconConsumer;
    }
    private BLEScanState curBLEScanState = BLEScanState.BLE_SCAN_IDEL;
    /**
     * connectedBleDevice must be non-null, since its address is read at once. Cycle limit, traced:
     * DB empty gives DEFAULT_CYCLE_COUNT (10); DB listing the MAC gives MAX_CYCLE_COUNT (100); DB
     * without the MAC gives the current mCycleMaxCount (10 unless changed).
     */
    public void startBleScan(BluetoothDevice connectedBleDevice){
        final int knownBtDeviceCycleCount = MAX_CYCLE_COUNT;
        // A scan starts only from idle, and only stopBleScan or a service disconnect sets the
        // state back, so repeated calls while scanning just log.
        if (curBLEScanState == BLEScanState.BLE_SCAN_IDEL) {
            curBLEScanState = BLEScanState.BLE_SCANNING;
            mCurBtMacAddr = connectedBleDevice.getAddress().replace(":","");
            XWLog.i(TAG, "btConnect mCurBtMacAddr: " + mCurBtMacAddr);

            HashMap<String, Integer> datas = btHeadsetLocalDataSource.getAddress(context);
            // With an empty DB the MAC cannot be known, so the default limit is used directly.
            if (datas.size() > 0) {

                boolean isKnownsDevice = false;
                int mBluetoothCycleCount = mCycleMaxCount;

                if (datas != null && datas.size() > 0) {
                    // The first key equal to the MAC, ignoring case, wins; its pid is kept and the
                    // listener is told scanning has started.
                    for (Map.Entry<String, Integer> dataEntry:datas.entrySet()){
                        String knownDeviceMac = dataEntry.getKey();
                        Integer pid = dataEntry.getValue();

                        if (mCurBtMacAddr.equalsIgnoreCase(knownDeviceMac)){
                            isKnownsDevice = true;
                            mPid = pid;
                            if (beaconScanListener!=null){
                                //通知外部 设置蓝牙耳机状态正在扫描过
                                beaconScanListener.onDeviceScanning();
                            }
                            XWLog.w(TAG, "find xiaowei device, mCurBtMacAddr:" + mCurBtMacAddr + ", pid:" + mPid);
                            break;
                        }
                    }
                    if (isKnownsDevice){
                        mBluetoothCycleCount = knownBtDeviceCycleCount;
                    }
                    if (mPid == 0){
                        XWLog.i(TAG, "not find xiaowei device in db!");
                    }
                } else {
                    XWLog.i(TAG, "bt db is null!");
                }
                cycleBleScan(mBluetoothCycleCount);
            } else {
                XWLog.i(TAG, "bt db is error , ondata not available!");
                cycleBleScan(DEFAULT_CYCLE_COUNT);
            }
        }else{
            XWLog.i(TAG, "bt scan state: " + curBLEScanState);
        }
    }

    /**
     * Resets the cycle counter before scanning so onCycleEnd counts from zero. If the consumer is
     * not bound (first scan, or after a disconnect cleared it), binding leads to
     * onBeaconServiceConnect, which starts beaconing. Otherwise beaconing is stopped and started
     * again to begin a fresh cycle.
     */
    private void cycleBleScan(int cycleCount){
        try {
            mCurCycleCount = 0;
            mCycleMaxCount = cycleCount;
            if (!beaconManager.isBound(beaconConsumer)) {
                XWLog.w(TAG, "service is not bind, cycleBleScan first bind, cycleCount: " + cycleCount);
                beaconConsumer = new InternalBeaconConsumer();
                beaconManager.bind(context, beaconConsumer);
            }else{
                XWLog.i(TAG, "stop immediately, then restart cycle ble scan ,count: " + cycleCount);
                beaconManager.stopBeaconing(context);//停止信标检测
                beaconManager.startBeaconing(context);//重新开始信标检测
            }
            // The worker is created once per scan: stopBleScan and a disconnect set the handler to
            // null, so the next scan makes a new thread.
            if (scanRecordHandler == null) {
                handlerThread = new HandlerThread("EarPhoneThread");
                handlerThread.start();
                scanRecordHandler = new Handler(handlerThread.getLooper());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: the worker is stopped first so no further parse jobs run, then beaconing
     * stops, then the service is unbound, and only then is the state idle again so startBleScan is
     * accepted.
     */
    public void stopBleScan(){
        if (!serviceConnected){
            XWLog.e(TAG, "serviceConnected: " + serviceConnected + " abandon req");
            return;
        }
        if (handlerThread != null) {
            handlerThread.quit();
        }
        if (scanRecordHandler != null) {
            // A null token removes every pending parse job posted by onLeScan.
            scanRecordHandler.removeCallbacksAndMessages(null);
            scanRecordHandler = null;
        }

        try {
            beaconManager.stopBeaconing(context);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Reaches unbindService below, which also stops the started service.
        beaconManager.unbind(context, beaconConsumer);//将应用程序上下文从beacon服务中解绑定
        curBLEScanState = BLEScanState.BLE_SCAN_IDEL;
    }


    /**
     * Bridges BeaconManager callbacks to this manager: service connect and disconnect, binding,
     * scan results and cycle ends all act on the outer fields.
     */
    class InternalBeaconConsumer implements BeaconConsumer {

       private Intent serviceIntent;
        private InternalBeaconConsumer(){
            super();
        }

        @Override
        public void onBeaconServiceConnect() {
            XWLog.d(TAG, "Activating background region monitoring");
            serviceConnected = true;
            try{
                beaconManager.startBeaconing(getApplicationContext());
            } catch (RemoteException e) {
                XWLog.e(TAG, "Can't set up bootstrap regions");
            }
        }

        @Override
        public void onBeaconServiceDisConnect() {
            XWLog.d(TAG, "onBeaconServiceDisConnect, need reset !!!");
            serviceConnected = false ;
            beaconConsumer = null;
            mCurCycleCount = 0;
            if (handlerThread != null) {
                handlerThread.quit();
            }
            scanRecordHandler = null;
            curBLEScanState = BLEScanState.BLE_SCAN_IDEL;
        }

        @Override
        public boolean bindService(Intent intent, ServiceConnection connection, int mode) {
            // The intent is kept so unbindService can stop the same service; the service is
            // started as well as bound.
            serviceIntent = intent;
            getApplicationContext().startService(intent);
            return getApplicationContext().bindService(intent, connection, mode);
        }

        @Override
        public Context getApplicationContext() {
            return context.getApplicationContext();
        }

        @Override
        public void unbindService(ServiceConnection connection) {
            getApplicationContext().unbindService(connection);
            getApplicationContext().stopService(serviceIntent);//结束服务
        }

        //扫描到BLE设备
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
            // Reads the field once into a local, so a stop on another thread between the null
            // check and post cannot cause a null dereference.
            final Handler handler = scanRecordHandler;
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        EarPhoneCtrEngine.EarPhoneInfoInBle earPhoneInfoInBle = new EarPhoneCtrEngine.EarPhoneInfoInBle();
                        if (XiaoweiEarPhoneFilter.isXiaoweiEarPhone(device, scanRecord, earPhoneInfoInBle)) {
                            // With no current MAC there is nothing to match against, so scanning
                            // stops.
                            if (TextUtils.isEmpty(mCurBtMacAddr)) {
                                XWLog.e(TAG, "onLeScan but mCurBtMacAddr is null, stopLeScan ,do nothing<<>>!!");
                                stopBleScan();
                            } else if (!mCurBtMacAddr.equalsIgnoreCase(earPhoneInfoInBle.btMacAddrInBle)){
                                XWLog.e(TAG, "onLeScan but curBtMacAddr(" + mCurBtMacAddr + ") is not equal to btMacAddrInBle("
                                        + earPhoneInfoInBle.btMacAddrInBle + ") ,do nothing<<>>!!");
                            } else {
                                XWLog.e(TAG, "onLeScan isXiaoweiEarPhone, pidInBle:"+mPid+", bledevice mac:" + device.getAddress() +
                                        ", bledevice name:" + device.getName() + ", will bleConnectAndDiscover<<>>");
                                // Stops the scan first so no further advertisements are handled,
                                // then records the MAC with its company id as text and pid for
                                // later scans.
                                stopBleScan();
                                btHeadsetLocalDataSource.addNewAddress(context, mCurBtMacAddr, String.valueOf(earPhoneInfoInBle.companyIdInBle), earPhoneInfoInBle.pidInBle);
                                //查询此设备pid对应的设备信息
                                BlueVerifyManager.getInstance(context).queryEarInfo(earPhoneInfoInBle.pidInBle, earPhoneInfoInBle.btMacAddrInBle, new BlueVerifyManager.NeedVeriCallback() {
                                    @Override
                                    public void onQueryEarInfo(BlueVerifyHelper.NeedVerifyInfo needVerifyInfo) {
                                        EarPhoneCtrEngine.needVerifyInfo = needVerifyInfo;

                                        EarPhoneCtrEngine.earPhoneInfoInBle.name = needVerifyInfo.deviceName;

                                        EarPhoneCtrEngine.earPhoneInfoInBle.model =needVerifyInfo.deviceMode;
                                        EarPhoneCtrEngine.earPhoneInfoInBle.desc = needVerifyInfo.deviceDesc;
                                        EarPhoneCtrEngine.earPhoneInfoInBle.icon =needVerifyInfo.deviceIcon;
                                        EarPhoneCtrEngine.earPhoneInfoInBle.company =needVerifyInfo.deviceCompany;
                                    }
                                });

                                BlueVerifyManager.getInstance(context).querySig(earPhoneInfoInBle.pidInBle, earPhoneInfoInBle.btMacAddrInBle, new BlueVerifyManager.GetSigCallback() {
                                    @Override
                                    public void onGetSig(BlueVerifyHelper.SigInfo sigInfoFromServ) {
                                        EarPhoneCtrEngine.sigInfoFromServ = sigInfoFromServ;
                                    }
                                });
                                if (beaconScanListener != null){
                                    beaconScanListener.onDeviceFound(device,earPhoneInfoInBle);
                                }

                            }
                        }
                    }
                });

            }
        }

        /**
         * 扫描一个周期后，走这个函数，
         * 做相应逻辑，比如无论是否找到 小蔚蓝牙耳机，
         * 最多扫描固定个周期
         */
        @Override
        public void onCycleEnd() {
            XWLog.w(TAG,"onCycleEnd");
            // A limit of 0 or less means unlimited scanning, so cycles are not counted.
            if (mCycleMaxCount <= 0) {
                return;
            }
            mCurCycleCount ++;
            // With a limit of 10, the 10th cycle end makes the count 10 and stops the scan.
            if (mCurCycleCount >= mCycleMaxCount) { // 超过最大值，停止扫描
                XWLog.w(TAG, "current cycle count is " + mCurCycleCount +" , " +
                        "max cycle count is " + mCycleMaxCount + ", stop le scan!!!");
                stopBleScan();
            }
        }


    }
}
