/*
 * Runs one Bluetooth earphone session: it reacts to headset profile events, opens an SPP link,
 * exchanges short command frames with the earphone, and checks a signature the earphone reports
 * against one obtained through BlueVerifyManager before letting a wake-up through. startConnect
 * builds the managers and registers a broadcast receiver once, then either asks the profile
 * manager for the headset or, if SPP is already up, reports the link to the UI. After SPP
 * connects, the engine asks for pid and mac; that reply starts the device-info and signature
 * queries and a config request, and the config reply finishes the connection and asks the earphone
 * for its signature. wakeUpNotify reads the static verification state to either broadcast an error
 * tip or pass the wake-up on. reset clears per-device state when the headset drops, and disConnect
 * also tears down the managers and the receiver.
 */
package com.tencent.iot.earphone;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.iot.earphone.data.EarPhoneDef;
import com.tencent.iot.earphone.db.BlueVerifyLocalDataSource;
import com.tencent.iot.earphone.db.BtHeadsetLocalDataSource;
import com.tencent.iot.earphone.spp.SppConnectManager;
import com.tencent.iot.earphone.spp.SppDataManager;
import com.tencent.iot.earphone.statistics.StatisticsManager;
import com.tencent.iot.earphone.utils.Common;
import com.tencent.iot.earphone.utils.DeviceUtil;
import com.tencent.iot.earphone.utils.DialogUtil;
import com.tencent.iot.earphone.utils.IpUtils;
import com.tencent.iot.earphone.utils.SequenceUtil;
import com.tencent.iot.earphone.utils.SppConnectUtil;
import com.tencent.iot.earphone.verify.BlueVerifyHelper;
import com.tencent.iot.log.XWLog;
import com.tencent.xiaowei.sdk.XWSDK;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import unnamed.RecordDataManager;
import unnamed.XWSdkManager;

/**
 * The engine is the single listener for the scan, BLE notify, BLE data, profile, SPP connect and
 * SPP data callbacks; initEarphoneEngine registers it with the profile, SPP connect and SPP data
 * managers.
 */
public class EarPhoneCtrEngine implements BeaconScanManager.BeaconScanListener, BleConnectNotifyManager.BleConnectNotifyListener,
        BleDataManager.BleDataListener, BleProfileManager.BleProfileListener, SppConnectManager.SppConnectListener, SppDataManager.SppDataListener {
    protected static final String TAG = "EarPhoneCtrEngine";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile EarPhoneCtrEngine gInstance;
    /**
     * May be null; every call through it is guarded by a null check.
     */
    private EarPhoneUIListener earPhoneUIListener;
    /**
     * Set in initEarphoneEngine and used only by the SCO and A2DP routing helpers.
     */
    private AudioManager mAudioManager;
    /**
     * Filled in stages: onGetPidAndMac creates it with mac and pid, the device-info query fills
     * name, model, desc, icon and company, and onGetConfig adds version, key capability and key
     * function.
     */
    public static class EarPhoneInfoInBle {
        public String btMacAddrInBle = "";
        public int pidInBle = 0;
        public int supportKeyFunction;
        public int keyFunction;
        public String name;
        public String model;
        public String desc;
        public String icon;
        public String company;
        public int companyIdInBle = 0;
        public String deviceVersion;
        public boolean enableVerify = false;
    }
    /**
     * Static and shared by the whole process; reset sets it to null, so readers that may run after
     * a disconnect check for null first.
     */
    public static EarPhoneInfoInBle earPhoneInfoInBle;
    private Context context;
    //BLE协议控制管理器
    private BleProfileManager bleProfileManager;
    //BLE耳机是否已经连接
    private boolean isCurBleConnected = false;
    /**
     * Verification state read by wakeUpNotify and getDeviceSigIfNeed; the query callback replaces
     * needVerifyInfo, and wakeUpNotify may clear its isNeedVerify flag once signatures match.
     */
    public static volatile BlueVerifyHelper.NeedVerifyInfo needVerifyInfo = new BlueVerifyHelper.NeedVerifyInfo();
    /**
     * Replaced by the querySig callback and, like sigInfoFromEarDev, reset to a fresh object by
     * reset().
     */
    public static volatile BlueVerifyHelper.SigInfo sigInfoFromServ = new BlueVerifyHelper.SigInfo();
    public static volatile BlueVerifyHelper.SigInfo sigInfoFromEarDev = new BlueVerifyHelper.SigInfo();
    private BlueVerifyLocalDataSource blueVerifyLocalDataSource;
    /**
     * Time of the first wake-up that found no earphone signature; 0 means the ten-second grace
     * period has not started, and only reset() sets it back to 0.
     */
    private long mFirstSigNoRspTime = 0;
    /**
     * Set in onHeadsetConnected and cleared by reset(); onGetPidAndMac dereferences it without a
     * check, so that reply must come after a headset connect.
     */
    private BluetoothDevice curBluetoothDevice;
    /**
     * Gates every write to the SPP link; onHeadsetConnected sets it true on API 21 and above, and
     * reset() sets it false.
     */
    private boolean isSupportSpp = false;
    private SppConnectManager sppConnectManager;
    private BtHeadsetLocalDataSource btHeadsetLocalDataSource;
    /**
     * Holds the value passed to setKeyFunction until onSetKeyFunction reports the earphone's
     * answer.
     */
    private int tempKeyFunctionValue = 0;
    private SppDataManager sppDataManager;

    /**
     * Stores the context as given; because of the singleton, only the context from the first
     * getInstance call is ever kept.
     */
    private EarPhoneCtrEngine(Context context) {
        XWLog.e(TAG, "EarPhoneCtrEngine init");
        this.context = context;
    }

    public void setEarPhoneUIListener(EarPhoneUIListener earPhoneUIListener) {
        this.earPhoneUIListener = earPhoneUIListener;
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static EarPhoneCtrEngine getInstance(Context context) {
        if (gInstance == null) {
            synchronized (EarPhoneCtrEngine.class) {
                if (gInstance == null) {
                    gInstance = new EarPhoneCtrEngine(context);
                }
            }
        }
        return gInstance;
    }

    /**
     * Guards initEarphoneEngine so the receiver and managers are created once. startConnect sets
     * it, reset clears it, onHeadsetDisconnected restores it and disConnect leaves it false.
     */
    private boolean isEngineInited = false;

    /**
     * Must run before any method that touches the managers, since they are used without null
     * checks; only startConnect calls it.
     */
    private void initEarphoneEngine() {
        blueVerifyLocalDataSource = new BlueVerifyLocalDataSource();
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        IntentFilter filter = new IntentFilter();
        // These four actions are the ones broadcastReceiver dispatches on.
        filter.addAction("action_def_msg_start_record");
        filter.addAction("action_def_msg_stop_record");
        filter.addAction("action_def_msg_spp_conn");
        filter.addAction("notify_spp_disconnect");
        // RECEIVER_EXPORTED exists from API 33; with it, broadcasts sent by other apps also reach
        // this receiver, which notify_spp_disconnect handling relies on.
        if (Build.VERSION.SDK_INT >= 33) {
            context.getApplicationContext().registerReceiver(broadcastReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.getApplicationContext().registerReceiver(broadcastReceiver, filter);
        }
        btHeadsetLocalDataSource = new BtHeadsetLocalDataSource();

        bleProfileManager = new BleProfileManager(context);
        // Registering the engine routes profile events such as onHeadsetConnected back into this
        // class.
        bleProfileManager.setBleProfileListener(this);

        sppDataManager = new SppDataManager();
        sppDataManager.setSppDataListener(this);
        sppConnectManager = new SppConnectManager(context);
        sppConnectManager.setSppConnectListener(this);
    }

    @Override
    public void onHeadsetConnected(BluetoothDevice device) {
        String name = device.getName();
        if (TextUtils.isEmpty(name)) {
            // Fallback display name used when the device reports none.
            name = "小微蓝牙耳机";
        }
        // Below API 21 the device is not stored and no link is attempted; a notice dialog is shown
        // only outside debug mode.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            String header = "检测到" + name + "耳机";
            String content = "当前手机系统版本太老，不支持蓝牙耳机语音控制功能";
            if (!XWSdkManager.debugMode) {
                DialogUtil.showDialog(context, false, device.getAddress(), header, content);
            }
            return;
        } else {
            curBluetoothDevice = device;
            // Strips colons so the MAC matches the saved records, e.g. "AA:BB:CC:DD:EE:FF" becomes
            // "AABBCCDDEEFF".
            String bluetoothMac = curBluetoothDevice.getAddress().replace(":", "");
            // Set unconditionally on this path, so the SPP branch below always runs on API 21 and
            // above.
            isSupportSpp = true;
            XWLog.d(TAG, "onHeadset connected, start ble scan isSupportSpp: " + isSupportSpp + " ; bt mac: " + bluetoothMac);
            if (isSupportSpp) {
                isCurBleConnected = sppConnectManager.isSppConnected();
                XWLog.d(TAG, "startConnect spp connect state: " + isCurBleConnected + " ; sppConnectManager: " + sppConnectManager.toString());
                if (!isCurBleConnected) {
                    // Checks for a saved connection record for this package and MAC;
                    // connectAfterDialog and the spp_conn broadcast create that record.
                    boolean isSppConnExist = SppConnectUtil.isSppConnExist(context.getPackageName(), bluetoothMac, context);
                    XWLog.d(TAG, "isSppConnExist: " + isSppConnExist);
                    // Debug mode asks through the UI listener; otherwise DialogUtil shows the
                    // question. Both paths connect at once when a record exists.
                    if (XWSdkManager.debugMode) {
                        if (isSppConnExist) {
                            sppConnectManager.connect(curBluetoothDevice, false);
                        } else {
                            if (earPhoneUIListener != null) {
                                earPhoneUIListener.onShowConnectDialog("确认连接", "检测到" + name + "耳机，是否连接?");
                            }
                        }
                    } else {
                        if (isSppConnExist) {
                            sppConnectManager.connect(curBluetoothDevice, false);
                        } else {
                            String header = "检测到" + name + "耳机，是否连接?";
                            String content = "确认连接";
                            DialogUtil.showDialog(context, true, device.getAddress(), content, header);
                        }
                    }
                } else if (isCurBleConnected) {
                    // SPP is already linked, so the handshake can start directly with the pid and
                    // mac request.
                    getDevicePidAndMac();
                }
            }
            // The UI hears about the Bluetooth connection on this path whatever the SPP outcome.
            if(earPhoneUIListener != null) {
                earPhoneUIListener.onBtConnected(true);
            }
        }
    }

    @Override
    public void onHeadsetDisconnected() {
        XWLog.d(TAG, "onHeadsetDisconnected");
        if(earPhoneInfoInBle != null) {
            // Logged before reset() runs, because reset() sets earPhoneInfoInBle to null.
            StatisticsManager.behaviorStatistics("earphone_disconnect", "", "pid=" + earPhoneInfoInBle.pidInBle, "mac=" + earPhoneInfoInBle.btMacAddrInBle);
        }
        if(isSupportSpp) {
            sppConnectManager.stop();
        }
        // reset() also clears isEngineInited, so the value is captured here and restored
        // afterwards.
        boolean engineInited = isEngineInited;
        reset();
        // 耳机断开时管理器与广播仍保留，下次 startConnect 不重复初始化
        isEngineInited = engineInited;
        if(earPhoneUIListener != null) {
            earPhoneUIListener.onBtConnected(false);
        }
    }

    @Override
    public void onA2dpConnected(BluetoothDevice device) {
        XWLog.d(TAG, "oncom.tencent.iot.earphone.c.a.aA2dpConnected device mac:" + device.getAddress() + ", device name: " + device.getName());
    }

    @Override
    public void onScoConnected() {
        XWLog.d(TAG, "onScoConnected");
    }

    @Override
    public void onDeviceScanning() {
        // Only forwards the scanning state to the UI as "connecting".
        XWLog.d(TAG, "onDeviceScanning");
        if (earPhoneUIListener != null) {
            earPhoneUIListener.onConnecting();
        }
    }

    @Override
    public void onDeviceFound(BluetoothDevice bleDevice, EarPhoneInfoInBle earPhoneInfoInBle) {
        // Replaces the shared info object wholesale, discarding anything the SPP handshake had
        // filled in.
        EarPhoneCtrEngine.earPhoneInfoInBle = earPhoneInfoInBle;
    }

    @Override
    public void onBleConnectStatus(final boolean isConnected)   {
        XWLog.d(TAG, "onBleConnectStatus isConnected: " + isConnected + ",first notice conn change!");
        isCurBleConnected = isConnected;
        if(earPhoneUIListener != null) {
            earPhoneUIListener.onBleConnected(isConnected);
        }
        if (isConnected) {
            XWLog.d(TAG, "every thing is ok!!! bleReadCharacter then notice wake up command!!!<<>>");
            getDeviceConfig();//第一时间拿到耳机版本信息，capacity，pid和mac
            getDeviceSigIfNeed();
        }
        if (isConnected) {
            String pid = "pid=" + (earPhoneInfoInBle == null ? "" : earPhoneInfoInBle.pidInBle);
            String mac = "mac=" + (earPhoneInfoInBle == null ? "" : earPhoneInfoInBle.btMacAddrInBle);
            StatisticsManager.behaviorStatistics("earphone_connect", "", pid, mac);
        }
    }

    private int retryConnectCount = 0;

    @Override
    public void onSppConnectStatus(boolean isConnected) {
        XWLog.d(TAG, "onSppConnectStatus isConnected: " + isConnected + ",first notice conn change!" + "retryConnectCount: " + retryConnectCount);
        isCurBleConnected = isConnected;
        if (isConnected) {
            getDevicePidAndMac();
        } else {
            if (earPhoneUIListener != null) {
                earPhoneUIListener.onBleConnected(isConnected);
            }
        }
    }

    @Override
    public void onGetPidAndMac(int pid, String mac) {
        // The callbacks below write to whatever object the static field holds when they run, not
        // necessarily the one created here.
        earPhoneInfoInBle = new EarPhoneInfoInBle();
        earPhoneInfoInBle.btMacAddrInBle = mac;
        earPhoneInfoInBle.pidInBle = pid;
        XWLog.d(TAG, "onGetPidAndMac pid: " + pid + " ; mac: " + mac);
        BlueVerifyManager.getInstance(context).queryEarInfo(earPhoneInfoInBle.pidInBle, earPhoneInfoInBle.btMacAddrInBle, new BlueVerifyManager.NeedVeriCallback() {
            @Override
            public void onQueryEarInfo(BlueVerifyHelper.NeedVerifyInfo info) {
                needVerifyInfo = info;
                earPhoneInfoInBle.name = info.deviceName;
                earPhoneInfoInBle.model = info.deviceMode;
                earPhoneInfoInBle.desc = info.deviceDesc;
                earPhoneInfoInBle.icon = info.deviceIcon;
                earPhoneInfoInBle.company = info.deviceCompany;
                // Asks the earphone for its signature only when verification is required and none
                // has been received yet.
                if (info.isNeedVerify && TextUtils.isEmpty(sigInfoFromEarDev.sig)) {
                    getDeviceSig();//如果耳机支持verify，且sig为空，优先去耳机侧拿sig
                }
                int ret = XWSDK.getInstance().setHeadPhoneID(pid);
                XWLog.d(TAG, "upload pid res=" + ret);
            }
        });
        // The stored result is compared with the earphone's signature in wakeUpNotify.
        BlueVerifyManager.getInstance(context).querySig(earPhoneInfoInBle.pidInBle, earPhoneInfoInBle.btMacAddrInBle, new BlueVerifyManager.GetSigCallback() {
            @Override
            public void onGetSig(BlueVerifyHelper.SigInfo info) {
                sigInfoFromServ = info;
            }
        });
        // Requires curBluetoothDevice to be set by onHeadsetConnected; the pid is saved against
        // the colon-free MAC.
        String bluetoothMac = curBluetoothDevice.getAddress().replace(":", "");
        btHeadsetLocalDataSource.addNewAddress(context, bluetoothMac, "", pid);//新增pid
        // The reply arrives through onGetConfig, which completes the connection.
        getDeviceConfig();//获取耳机版本，capacity，pid和mac
    }

    @Override
    public void onReceiveStopRequest() {
        Log.e(TAG, "onReceiveStopRequest");
        if (isSupportSpp) {
            // Six-byte frame: command byte, 0x02, the first byte of IpUtils.intToBytes of a new
            // sequence number, then three zero bytes; nothing is sent when SPP is off.
            byte[] stopSppData = new byte[]{(byte) 0x6C, 0x02, IpUtils.intToBytes(SequenceUtil.sequenceGenerate())[0], 0x00, 0x00, 0x00};
            sppConnectManager.write(stopSppData);
        }
    }

    @Override
    public void onReceiveStopPlayer() {
        Log.e(TAG, "onReceiveStopPlayer");
        if (isSupportSpp) {
            byte[] stopSppData = new byte[]{(byte) 0x6B, 0x02, IpUtils.intToBytes(SequenceUtil.sequenceGenerate())[0], 0x00, 0x00, 0x00};
            sppConnectManager.write(stopSppData);
        }
    }

    @Override
    public void onReceiveDataFromDevice(byte[] ipData) {
        if (isSupportSpp) {
            // Raw bytes from the link go to SppDataManager only while SPP is in use.
            sppDataManager.putData(ipData);
        }
    }

    @Override
    public void onGetConfig() {
        if (isSupportSpp) {
            earPhoneInfoInBle.deviceVersion = sppDataManager.getDeviceVersion();
            // Both name and model take the model string, overwriting any name set by the
            // device-info query.
            earPhoneInfoInBle.name = sppDataManager.getDeviceModel();
            earPhoneInfoInBle.model = sppDataManager.getDeviceModel();
            earPhoneInfoInBle.supportKeyFunction = sppDataManager.getSupportKeyPress();
            earPhoneInfoInBle.keyFunction = sppDataManager.getKeyFunction();
            if(earPhoneUIListener != null) {
                earPhoneUIListener.onBleConnected(isCurBleConnected);
            }
            if(isCurBleConnected) {
                // Only when the link is still up does it ask for the earphone signature; the
                // connection is then counted below.
                getDeviceSigIfNeed();
            }
            if(isCurBleConnected) {//这里才算建立了连接，要统计
                String ps = "pid=" + (earPhoneInfoInBle == null ? "" : earPhoneInfoInBle.pidInBle);
                String ms = "mac=" + (earPhoneInfoInBle == null ? "" : earPhoneInfoInBle.btMacAddrInBle);
                StatisticsManager.behaviorStatistics("earphone_connect", "", ps, ms);
            }
        }
    }

    @Override
    public void wakeUpNotify(boolean local) {
        if (needVerifyInfo.isNeedVerify) {
            String tips = "";
            Bundle extraData = new Bundle();
            // Any non-SUC device-info code blocks the wake-up; ERR_TIME gets its own tip.
            if (needVerifyInfo.code != BlueVerifyHelper.CgiRspCode.SUC) {
                XWLog.e(TAG, "veri needVerifyInfo code : " + needVerifyInfo.code.getValue() + ", can not rsp wakeup!!!");
                if (needVerifyInfo.code == BlueVerifyHelper.CgiRspCode.ERR_TIME) {
                    tips = "咦？怎么会失败？查查是不是手机的本地时间出错了呀？";
                } else {
                    tips = "抱歉，这个设备小微没认出来";
                }
            } else if (sigInfoFromServ.code != BlueVerifyHelper.CgiRspCode.SUC) {
                // These three codes share one tip, ERR_MD5 has another, and every other failing
                // code falls back to the local-time tip.
                if (sigInfoFromServ.code == BlueVerifyHelper.CgiRspCode.ERR_MORE_THAN_100
                        || sigInfoFromServ.code == BlueVerifyHelper.CgiRspCode.ERR_DEFAULT
                        || sigInfoFromServ.code == BlueVerifyHelper.CgiRspCode.ERR_NET_FAIL) {
                    tips = "抱歉，这个设备小微没认出来";
                } else if (sigInfoFromServ.code == BlueVerifyHelper.CgiRspCode.ERR_MD5) {
                    tips = "真难过，竟然失败了，我们去问问客服小姐姐原因吧";
                } else {
                    tips = "咦？怎么会失败？查查是不是手机的本地时间出错了呀？";
                }
                XWLog.e(TAG, "veri sigInfoFromServ code : " + sigInfoFromServ.code.getValue() + ", can not rsp wakeup!!!");
            } else if (sigInfoFromEarDev.code != BlueVerifyHelper.CgiRspCode.SUC) {
                XWLog.e(TAG, "veri earphone 106 cmd data length is wrong, can not rsp wakeup!!!");
                tips = "抱歉，这个设备小微没认出来";
            } else if (TextUtils.isEmpty(sigInfoFromEarDev.sig)) {
                XWLog.e(TAG, "veri earphone 106 cmd data not rsp, can not rsp wakeup!!!");
                tips = "小微在疯狂校验中，你说十次小微真可爱，也许就有结果啦";
                // Starts the grace period on the first wake-up without a signature. For example,
                // if it starts at t=0, a wake-up at t=4 s gives delta 4000 and the keep-trying
                // tip; at t=12 s delta is 12000, over 10000, so the not-recognized tip is used.
                if (mFirstSigNoRspTime == 0) {
                    mFirstSigNoRspTime = System.currentTimeMillis();
                }
                // Math.abs keeps delta non-negative even if the clock moves backwards.
                long delta = Math.abs(mFirstSigNoRspTime - System.currentTimeMillis());
                if (delta > 10000) {//10s
                    tips = "抱歉，这个设备小微没认出来";
                }
            } else if (sigInfoFromEarDev.code == BlueVerifyHelper.CgiRspCode.SUC && !TextUtils.isEmpty(sigInfoFromEarDev.sig)
                    && sigInfoFromServ.code == BlueVerifyHelper.CgiRspCode.SUC && !TextUtils.isEmpty(sigInfoFromServ.sig)
                    && !sigInfoFromServ.sig.equalsIgnoreCase(sigInfoFromEarDev.sig)) {//都有sig，且都是success，就比较是不是相等
                tips = "抱歉，这个设备小微没认出来";
                XWLog.e(TAG, "veri sigInfoFromServ sig: " + sigInfoFromServ.sig + ", is not equal to sigInfoFromEarDev sig: "
                        + sigInfoFromEarDev.sig + ", can not rsp wakeup!!!");
            }
            if (!TextUtils.isEmpty(tips)) {
                extraData.putString("tts", tips);
                XWSdkManager.sendBroadcast2("XW_TTS", extraData);
                return;
            } else {
                //耳机回复了sig且与服务端一致，以后不用再校验sig
                if (earPhoneInfoInBle != null) {
                    XWLog.e(TAG, "wakeUpNotify veri server sig == ear sig, so no need verify anymore!!!");
                    // The flag is cleared in memory and saved through the data source, so later
                    // sessions for this device skip the checks; without device info, nothing
                    // changes.
                    needVerifyInfo.isNeedVerify = false;
                    blueVerifyLocalDataSource.updateBlueNeedVerify(context, earPhoneInfoInBle, false);
                }
            }
        }
        boolean needSwitchA2dpMode = isSupportSpp;
        if (earPhoneUIListener != null) {
            earPhoneUIListener.onWakeUp(local);
        }
        // In debug mode the wake-up is also broadcast as a start-record action carrying the local
        // flag.
        if (XWSdkManager.debugMode) {//发送唤醒词给调试app
            Bundle bundle = new Bundle();
            bundle.putParcelable("extra_key_def_multi_req_context", null);
            bundle.putBoolean("extra_key_def_local_vad", local);
            XWSdkManager.sendBroadcast2("action_def_msg_start_record", bundle);
        }
        if (earPhoneInfoInBle != null) {
            StatisticsManager.behaviorStatistics("earphone_wakeupcmd", "", "pid=" + earPhoneInfoInBle.pidInBle, "mac=" + earPhoneInfoInBle.btMacAddrInBle);
        }
    }

    @Override
    public void recordDataNotify(byte[] ipData) {
        XWLog.d(TAG, "recordDataNotify decodedByteData: " + ipData.length + " ; put time: " + System.currentTimeMillis());
        RecordDataManager.getInstance(context.getApplicationContext()).putData(ipData);
        float noiseLevel = Common.calculateVolumn(ipData, ipData.length) / 64f;
        Intent before = new Intent("action_def_msg_noise_changed");
        before.putExtra("packageName", context.getPackageName());
        before.putExtra("extra_key_def_msg_noise_changed", noiseLevel);
        context.sendBroadcast(before);
    }

    /**
     * Runs after the user accepts the connect prompt. It does nothing until the engine is
     * initialised and does not reconnect if SPP is already up.
     */
    public void connectAfterDialog() {
        if (sppConnectManager == null) {
            return;
        }
        isCurBleConnected = sppConnectManager.isSppConnected();
        XWLog.d(TAG, "connectAfterDialog isCurBleConnected: " + isCurBleConnected);
        Bundle bundle = new Bundle();
        bundle.putString("packageName", context.getPackageName());
        // Broadcasts with this package's name: other packages' receivers treat that as a request
        // to disconnect, while this receiver ignores it because the package names match.
        XWSdkManager.sendBroadcast2("notify_spp_disconnect", bundle);
        if (!isCurBleConnected && curBluetoothDevice != null) {
            String bluetoothMac = curBluetoothDevice.getAddress().replace(":", "");
            // Saves the record first, so the next onHeadsetConnected for this MAC connects without
            // asking.
            SppConnectUtil.updateSppConnFile(context.getPackageName(), bluetoothMac, context);
            sppConnectManager.connect(curBluetoothDevice.getAddress(), false);
        }
    }

    /**
     * Entry point. It initialises once, then either asks the profile manager for the headset or,
     * when SPP is already connected, reports the link to the UI straight away.
     */
    public void startConnect(int type, long lastTS) {
        if (!isEngineInited) {
            initEarphoneEngine();
        }
        isCurBleConnected = sppConnectManager.isSppConnected();
        XWLog.e(TAG, "startConnect spp connect state: " + isCurBleConnected + " ; isEngineInited: " + isEngineInited);
        if (!isCurBleConnected) {
            bleProfileManager.getHeadSetProfile();
        } else {
            if (earPhoneUIListener != null) {
                earPhoneUIListener.onBleConnected(true);
            }
        }
        // Set only after the first pass, so initEarphoneEngine runs once per start after a
        // disConnect.
        isEngineInited = true;
    }

    /**
     * Full teardown: it stops the managers, detaches their listeners, clears state, tells the UI
     * and unregisters the receiver. It requires initEarphoneEngine to have run, since the managers
     * are used without null checks.
     */
    public void disConnect() {
        XWLog.e(TAG, "disConnect");

        bleProfileManager.destroy();
        sppDataManager.destrory();
        sppConnectManager.stop();

        bleProfileManager.setBleProfileListener(null);
        sppDataManager.setSppDataListener(null);
        sppConnectManager.setSppConnectListener(null);
        // 监听已清空、广播已注销，下次 startConnect 需重新初始化
        isEngineInited = false;

        reset();
        if(earPhoneUIListener != null) {
            earPhoneUIListener.onBleConnected(false);
        }
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example on a second disConnect, so the exception is swallowed.
        try {
            context.getApplicationContext().unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * action_def_msg_spp_conn is handled even while disconnected; the other actions are ignored
     * unless the link is up. Start and stop need the packageName extra to equal this package,
     * ignoring case, while notify_spp_disconnect needs it to differ.
     */
    final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String packageName = context.getPackageName();
            String action1 = intent.getStringExtra("packageName");
            String action2 = intent.getAction();
            XWLog.e(TAG, "vir device record " + action2 + " ; " + action1 + "; " + packageName);
            if ("action_def_msg_spp_conn".equals(action2)) {
                // In debug mode this broadcast is ignored; connections come from
                // onHeadsetConnected instead.
                if (XWSdkManager.debugMode) {
                    return;
                }
                if (curBluetoothDevice != null) {
                    String bluetoothMac = curBluetoothDevice.getAddress().replace(":", "");
                    SppConnectUtil.updateSppConnFile(context.getPackageName(), bluetoothMac, context);
                }
                // The target address comes from the intent's mac extra, not from
                // curBluetoothDevice.
                String mac = intent.getStringExtra("mac");
                XWLog.d(TAG, "mac: " + mac);
                sppConnectManager.connect(mac, false);
            }
            if (!isCurBleConnected) {
                return;
            }
            if ("action_def_msg_stop_record".equals(action2)) {
                if (!packageName.equalsIgnoreCase(action1)) {
                    return;
                }
                if (isSupportSpp) {
                    // The data manager is reset before the frame goes out in both the stop and
                    // start branches.
                    sppDataManager.reset();
                    notifyDeviceToStopRecord();
                }
            } else if ("action_def_msg_start_record".equals(action2)) {
                if (!packageName.equalsIgnoreCase(action1)) {
                    return;
                }
                if (isSupportSpp) {
                    sppDataManager.reset();
                    wakeupResponseToDevice();
                }
            } else if ("notify_spp_disconnect".equalsIgnoreCase(action2)) {
                // A disconnect request sent by this same package is ignored, so connectAfterDialog
                // never tears down its own engine.
                if (packageName.equalsIgnoreCase(action1)) {
                    return;
                }
                disConnect();
            }
        }
    };

    public EarPhoneInfoInBle getEarPhoneInfo() {
        return earPhoneInfoInBle;
    }

    public int getDataTransType() {
        // Returns -1 when the link is down or SPP is off; otherwise it returns what the SPP data
        // manager reports.
        if (isCurBleConnected) {
            if(isSupportSpp) {
                return sppDataManager.getDataTransType();
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    public int getDataRecordType() {
        // Returns -1 while disconnected; unlike getDataTransType it does not check isSupportSpp.
        if (isCurBleConnected) {
            return sppDataManager.getRecordType();
        } else {
            return -1;
        }
    }

    @TargetApi(15)
    private boolean isBluetoothSupportSpp(BluetoothDevice bluetoothDevice) {
        ParcelUuid[] uuids = bluetoothDevice.getUuids();
        boolean isSupportSpp = false;
        if (uuids != null && uuids.length > 0) {
            for (ParcelUuid uuid : uuids) {
                if (uuid != null && IpUtils.isUUIDEquals(EarPhoneDef.EAR_PHONE_SPP_UUID.toString(), uuid.toString())) {
                    isSupportSpp = true;
                    break;
                }
            }
        }
        return isSupportSpp;
    }

    private void initRecorder() {
        // Passes the application context, not the stored context, to the cache helper.
        XWSdkManager.initCacheHelper(context.getApplicationContext());
    }

    private void openA2dp() {
        // Turns SCO off only when it is on, leaving A2DP as the Bluetooth audio route.
        if (mAudioManager.isBluetoothScoOn()) {
            mAudioManager.stopBluetoothSco();
            mAudioManager.setBluetoothScoOn(false);
        }
        mAudioManager.isBluetoothA2dpOn();
    }

    private void openSco() {
        mAudioManager.isBluetoothA2dpOn();
        // Switches to communication mode, starts SCO and takes audio off the speaker, only if SCO
        // is not already on.
        if (!mAudioManager.isBluetoothScoOn()) {
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            mAudioManager.startBluetoothSco();
            mAudioManager.setBluetoothScoOn(true);
            mAudioManager.setSpeakerphoneOn(false);
        }
    }

    private void wakeupResponseToDevice() {
        XWLog.d(TAG, "wakeupResponseToDevice");
        // Only the SPP frame is ever written; when isSupportSpp is false the method sends nothing.
        byte[] wakeupResponseData = isSupportSpp ? new byte[]{0x65, 0x02, IpUtils.intToBytes(SequenceUtil.sequenceGenerate())[0], 0x00, 0x00, 0x00} : new byte[]{(byte) 0x65, 0x00, 0x02, 0x00, 0x00, 0x00, 0x00};
        if (isSupportSpp) {
            sppConnectManager.write(wakeupResponseData);
        }
    }

    private void notifyDeviceToStopRecord() {
        XWLog.d(TAG, "notifyDeviceToStopRecord");
        // Five-byte SPP frame: command byte, 0x01, sequence byte, two zero bytes.
        byte[] data = isSupportSpp ? new byte[]{0x66, 0x01, IpUtils.intToBytes(SequenceUtil.sequenceGenerate())[0],
                0x00, 0x00} : new byte[]{0x66, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00};
        if (isSupportSpp) {
            sppConnectManager.write(data);
        }
    }

    private void getDeviceConfig() {
        // Same five-byte layout as the stop-record frame but with its own command byte; the reply
        // comes back through onGetConfig.
        byte[] data = isSupportSpp ? new byte[]{0x69, 0x01, IpUtils.intToBytes(SequenceUtil.sequenceGenerate())[0],
                0x00, 0x00} : new byte[]{0x69, 0x01, 0x00, 0x01, (byte) 0x10};
        if (isSupportSpp) {
            sppConnectManager.write(data);
        }
    }

    private void getDeviceSigIfNeed() {
        // A non-SUC code, meaning the query has not succeeded yet, also triggers the request.
        if (needVerifyInfo.isNeedVerify || needVerifyInfo.code != BlueVerifyHelper.CgiRspCode.SUC) {
            getDeviceSig();//需要Verify，或者Verify状态还未知，都去耳机侧拿一次sig
        } else {
            XWLog.e(TAG, "veri getDeviceSigIfNeed isNeedBlueVerify is " + needVerifyInfo.isNeedVerify + ", code: " + needVerifyInfo.code.getValue() + ", do not need get sig from ear dev");
            return;
        }
    }

    /**
     * Builds a variable-length frame from the device GUID and sends nothing if the GUID is empty.
     * Layout: byte 0 command, byte 1 0x01, byte 2 sequence, bytes 3 and 4 the length, then the
     * GUID bytes.
     */
    private void getDeviceSig() {
        String phoneId = DeviceUtil.genDeviceGuid(XWSdkManager.appContext);
        XWLog.d(TAG, "veri getDeviceSigIfNeed phoneId: " + phoneId);
        if (TextUtils.isEmpty(phoneId)) {
            return;
        }
        int phoneIdLen = phoneId.length();
        byte[] phoneIdBytes = phoneId.getBytes();
        byte[] phoneIdLenbytes = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(phoneIdLen).array();
        // For example, a 32-character GUID gives a 37-byte frame.
        byte[] reqSigBytes = new byte[5 + phoneIdLen];//5字节包头+phoneId
        byte[] seqBytes = IpUtils.intToBytes(SequenceUtil.sequenceGenerate());
        reqSigBytes[0] = (byte) 0x6A;
        reqSigBytes[1] = (byte) 0x01;
        reqSigBytes[2] = seqBytes[0];
        // Copies only the two low bytes of the little-endian length, so 32 becomes 0x20, 0x00, and
        // lengths over 65535 would wrap.
        System.arraycopy(phoneIdLenbytes, 0, reqSigBytes, 3, 2);
        // Copies phoneIdLen bytes, so the layout assumes one byte per character in the default
        // charset.
        System.arraycopy(phoneIdBytes, 0, reqSigBytes, 5, phoneIdLen);
        XWLog.d(TAG, "Verify getDeviceSigIfNeed phoneIdBytes: " + Arrays.toString(phoneIdBytes));
        XWLog.d(TAG, "Verify getDeviceSigIfNeed phoneIdLenbytes: " + Arrays.toString(phoneIdLenbytes));
        XWLog.d(TAG, "Verify getDeviceSigIfNeed reqSigBytes: " + Arrays.toString(reqSigBytes));
        if (isSupportSpp) {
            sppConnectManager.write(reqSigBytes);
        }
    }

    private void getDevicePidAndMac() {
        // First handshake step; the earphone's answer arrives as onGetPidAndMac.
        byte[] data = new byte[]{0x67, 0x01, IpUtils.intToBytes(SequenceUtil.sequenceGenerate())[0], 0x00, 0x00};
        if (isSupportSpp) {
            sppConnectManager.write(data);
        }
    }

    /**
     * Remembers the requested value, then sends a six-byte frame whose last byte is 0x01 for
     * function 1 and 0x02 for any other value. For example, setKeyFunction(3) sends 0x02 but
     * stores 3.
     */
    public void setKeyFunction(int function) {
        this.tempKeyFunctionValue = function;
        byte[] seqBytes = IpUtils.intToBytes(SequenceUtil.sequenceGenerate());
        byte[] data;
        if (function == 1) {
            data = new byte[]{0x6D, 0x01, seqBytes[0], 0x01, 0x00, 0x01};
        } else {
            data = new byte[]{0x6D, 0x01, seqBytes[0], 0x01, 0x00, 0x02};
        }
        if (isSupportSpp) {
            sppConnectManager.write(data);
        }
    }

    @Override
    public void onSetKeyFunction(int result) {
        // Only result 0 updates earPhoneInfoInBle, which must be non-null, and broadcasts the
        // stored value; any other result is ignored.
        if (result == 0) {
            earPhoneInfoInBle.keyFunction = tempKeyFunctionValue;
            Intent before = new Intent("action_def_msg_set_key_function");
            before.putExtra("packageName", context.getPackageName());
            before.putExtra("extra_key_set_function_result", tempKeyFunctionValue);
            context.sendBroadcast(before);
        }
    }

    /**
     * Returns null until initEarphoneEngine has run.
     */
    public SppConnectManager getSppConnectManager() {
        return sppConnectManager;
    }

    /**
     * Callbacks the engine makes to the UI; onBleConnected comes from several paths, including
     * connect, disconnect, config and startConnect.
     */
    public interface EarPhoneUIListener {
        public void onBleConnected(boolean isConnected);

        public void onWakeUp(boolean local);

        public void onConnecting();

        public void onBtConnected(boolean isConnected);

        public void onShowConnectDialog(String title, String header);
    }

    /**
     * Clears per-device state. needVerifyInfo keeps its object and code, and only its flag is
     * cleared, while both signature objects are replaced. It also clears isEngineInited, so
     * callers restore it when needed.
     */
    private void reset() {
        retryConnectCount = 0;
        isSupportSpp = false;
        isCurBleConnected = false;
        earPhoneInfoInBle = null;
        needVerifyInfo.isNeedVerify = false;
        sigInfoFromEarDev = new BlueVerifyHelper.SigInfo();
        sigInfoFromServ = new BlueVerifyHelper.SigInfo();
        mFirstSigNoRspTime = 0;
        curBluetoothDevice = null;
        isEngineInited = false;
    }
}
