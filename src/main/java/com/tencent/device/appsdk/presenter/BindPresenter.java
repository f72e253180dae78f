/*
 * Drives a device binding flow for a view. attachView registers a broadcast receiver, startBind
 * asks the engine to scan for the device, and the scan and bind broadcasts that come back become
 * calls on the view. A scan result of 4 leads to startDeviceBind when auto-bind is on, and a
 * result of 2 leads to a LAN scan. attachView must come first, since startBind does nothing
 * without a view; detachView unregisters the receiver and clears the view.
 */
package com.tencent.device.appsdk.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.tencent.device.JNICallCenter.TencentIMEngine;
import com.tencent.device.appsdk.activites.BindMvpView;
import com.tencent.device.datadef.DeviceInfo;
import com.tencent.iot.base.CommonApplication;
import com.tencent.mobileqq.utils.QLog;

public class BindPresenter implements Presenter<BindMvpView> {
    private String TAG = "BindPresenter";
    private DeviceInfo devInfo;
    /**
     * When true, the default, a successful scan starts binding at once; when false the flow stops
     * after onScanSuccess.
     */
    private boolean mAutoBind = true;
    private NotifyReceiver notifyReceiver;
    private BindMvpView view;

    /**
     * Non-static, so it reads and updates the presenter's view and devInfo; every event is dropped
     * once the view has been detached.
     */
    class NotifyReceiver extends BroadcastReceiver {
        private NotifyReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            QLog.e(BindPresenter.this.TAG, 2, "onReceive: " + intent.getAction());
            if (BindPresenter.this.view == null) {
                return;
            }
            // A scan-found event counts only when its "sn" extra equals the serial number being
            // bound. On API level 18 and up it sets devInfo.productType to 2 and reports code 200;
            // below that it reports -2.
            if (intent.getAction().equalsIgnoreCase("tds_onScanFound")) {
                Bundle bundle = intent.getExtras();
                if (bundle != null && bundle.getString("sn").equals(BindPresenter.this.devInfo.serialNum)) {
                    if (Build.VERSION.SDK_INT >= 18) {
                        BindPresenter.this.devInfo.productType = 2;
                        BindPresenter.this.view.onBindFinish(200, "找到了设备", 0);
                        return;
                    }
                    BindPresenter.this.view.onBindFinish(-2, "版本过低，不支持BLE设备绑定", 0);
                }
            } else if (intent.getAction().equalsIgnoreCase("tds_onBindFlowNotify")) {
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }
                int result = bundle.getInt("result", -1);
                int errorCode = bundle.getInt("errorCode", -1);
                long deviceId = bundle.getLong("deviceId", 0);
                QLog.e(BindPresenter.this.TAG, 2, "onBindFlowNotify result: " + result + ", cmd: " + bundle.getString("cmd"));
                // The message is built for every command but only the scan branch uses it; the
                // bind branch always sends the text "success" with whatever result arrived, even a
                // negative one.
                String errStr = BindPresenter.this.getBindErrorMsg(result, errorCode, bundle);
                if (bundle.getString("cmd").equalsIgnoreCase("SD_DEVICE_BIND_FLOW_BIND")) {
                    BindPresenter.this.view.onBindFinish(result, "success", deviceId);
                } else if (bundle.getString("cmd").equalsIgnoreCase("SD_DEVICE_BIND_FLOW_SCAN")) {
                    switch (result) {
                        // For -7 the view gets the engine's errorCode rather than the result,
                        // matching the errorCode cases (35, 39, others) that getBindErrorMsg tells
                        // apart.
                        case -7:
                            BindPresenter.this.view.onBindFinish(errorCode, errStr, deviceId);
                            return;
                        case -5:
                            BindPresenter.this.view.onBindFinish(result, errStr, deviceId);
                            return;
                        case -4:
                        case -3:
                        case -2:
                        case -1:
                            BindPresenter.this.view.onBindFinish(result, errStr, deviceId);
                            return;
                        case 1:
                            BindPresenter.this.view.onNeedSetNetwork(bundle.getInt("productType", 0));
                            return;
                        case 2:
                            if (Build.VERSION.SDK_INT >= 18) {
                                // Below API level 18 no LAN scan starts, and the view gets the
                                // result with a version message instead.
                                TencentIMEngine.startLanDeviceScan(BindPresenter.this.devInfo.productId, BindPresenter.this.devInfo.serialNum, 5);
                                return;
                            } else {
                                BindPresenter.this.view.onBindFinish(result, "版本过低，不支持BLE设备绑定", deviceId);
                                return;
                            }
                        case 4:
                            // The view learns of the scan first; the bind call then uses
                            // devInfo.productType, not the productType extra passed to the view.
                            BindPresenter.this.view.onScanSuccess(bundle.getInt("productType", 0));
                            if (BindPresenter.this.mAutoBind) {
                                TencentIMEngine.startDeviceBind(BindPresenter.this.devInfo.productId, BindPresenter.this.devInfo.serialNum, "", BindPresenter.this.devInfo.productType);
                                return;
                            }
                            return;
                        case 6:
                            BindPresenter.this.view.onBindFinish(result, errStr, deviceId);
                            return;
                        // Results without a case here, such as 0, 3 or 5, finish the flow with an
                        // empty message.
                        default:
                            BindPresenter.this.view.onBindFinish(result, "", deviceId);
                            return;
                    }
                }
            }
        }
    }

    /**
     * Keeps the result of deepCopy() rather than the caller's object; startBind later replaces it
     * the same way.
     */
    public BindPresenter(DeviceInfo devInfo) {
        QLog.e(this.TAG, 2, "new BindPresenter");
        this.devInfo = devInfo.deepCopy();
    }

    public void setAutoBind(boolean autoBind) {
        this.mAutoBind = autoBind;
    }

    /**
     * Maps a scan result to user-facing text: -7 is refined by errorCode, -3 and 6 append the
     * binderUin extra (0 when missing), and every other result, including -7 with an unmatched
     * errorCode, gets the same network-check text.
     */
    private String getBindErrorMsg(int result, int errorCode, Bundle bundle) {
        switch (result) {
            case -7:
                if (errorCode == 35) {
                    return "请确认设备处于联网状态，多次重试无效请尝试重启设备";
                }
                if (errorCode == 39) {
                    return "安全二维码token错误，请联系厂商";
                }
                return "获取设备信息失败，请检查当前网络连接后重试";
            case -5:
                return "当前设备可能没有联网，或没有加入QQ手机版当前连接的网络";
            case -4:
                return "当前设备二维码错误，或该设备尚未经过认证并上线";
            case -3:
                return "你还没有使用该设备的权限，请联系设备主人" + bundle.getLong("binderUin", 0) + "授权";
            case 6:
                return "设备已被绑定: " + bundle.getLong("binderUin");
            default:
                return "获取设备信息失败，请检查当前网络连接后重试";
        }
    }

    /**
     * The view is stored before registering, because registration needs the view's context.
     */
    public void attachView(BindMvpView view) {
        QLog.e(this.TAG, 2, "attachView");
        this.view = view;
        registryNotifyReceiver();
    }

    /**
     * Clearing the view also makes NotifyReceiver ignore any broadcast that is still delivered.
     */
    public void detachView() {
        if (!(this.notifyReceiver == null || this.view == null)) {
            // Unregister from the same context the receiver was registered with.
            this.view.getContext().unregisterReceiver(this.notifyReceiver);
        }
        this.view = null;
    }

    /**
     * Ignored while no view is attached; results come back only through the broadcasts that
     * NotifyReceiver handles.
     */
    public void startBind(DeviceInfo deviceInfo, String token) {
        if (this.view == null) {
            return;
        }
        this.devInfo = deviceInfo.deepCopy();
        TencentIMEngine.startDeviceScan(this.devInfo.productId, this.devInfo.serialNum, token);
    }

    /**
     * Both branches limit who can reach the receiver: on API level 33 and up it is registered as
     * not exported to other apps, and earlier the sender must hold INNER_BROADCAST_PERMISSION.
     */
    private void registryNotifyReceiver() {
        if (this.view == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("tds_onBindFlowNotify");
        filter.addAction("tds_onScanFound");
        this.notifyReceiver = new NotifyReceiver();
        QLog.e(this.TAG, 2, "registerNotifyReceiver");
        if (Build.VERSION.SDK_INT >= 33) {
            this.view.getContext().registerReceiver(this.notifyReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.view.getContext().registerReceiver(this.notifyReceiver, filter, CommonApplication.INNER_BROADCAST_PERMISSION, null);
        }
    }
}
