/*
 * Hosts a device-selection web page while a device search through BleOnlyFindDeviceManager runs,
 * and leads to a bind dialog, the DeviceScanActivity bind screen or the QR decoder. onCreate adds
 * a WebContentFragment and queues jsCallListener for it, then starts deviceFinder and registers
 * BindFlowReceiver. A search hit (onResult) stores foundPid and sets autoScanCallBind; a scan
 * request from the page (jsCallListener) stores jsCallPid, clears the flag and stops the search.
 * BindFlowReceiver reads these fields when a scan result broadcast arrives to choose the next
 * screen. The action bar's scan button and the receiver's failure path both check a stored
 * camera-denied flag before opening DecoderActivity.
 */
package com.tencent.iot.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.tencent.bind.activity.DeviceScanActivity;
import com.tencent.device.QLog;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.device.datadef.ProductInfo;
import com.tencent.iot.base.BaseActivity;
import com.tencent.iot.earphone.utils.HandlerUtils;
import com.tencent.iot.fragments.WebContentFragment;
import com.tencent.iot.view.CustomActionBar;
import com.tencent.xiaowei.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BleFindDeviceDialog;
import unnamed.BleGeneralManager;
import unnamed.BleOnlyFindDeviceManager;
import unnamed.DialogFactory;
import unnamed.MusicUrlConstants;
import unnamed.ParamSink;
import unnamed.PreferenceHelper;

public class AddDeviceWebActivity extends BaseActivity implements BleOnlyFindDeviceManager.FindResultCallback{
    private final String TAG = "AddDeviceWebActivity";

    private WebContentFragment webFragment;

    private final String bindingUrl = "https://app.example/media/bindingEquipment.html";

    private BleOnlyFindDeviceManager deviceFinder;//用于搜索设备，已发现未绑定设备时弹出绑定框
    final private int scanInterval = 20;//扫描持续时间
    final private int retryCount = 3;//重试次数
    /**
     * Stays 0 until the first onResult call.
     */
    private int foundPid;//经deviceFinder获得的附近未绑定设备

    private BindFlowReceiver bindReceiver;

    final private String qrCodeScanAction = "qrCodeScan";//前端拍照按钮回调，跳转到Native对应按钮的功能
    private boolean autoScanCallBind = false;//记录一次搜索结果。true：可以拉起绑定对话框；false：点击扫一扫按钮后跳转的绑定界面，不需要再次弹出绑定对话框
    private int jsCallPid;//记录web页面扫码返回的pid

    @Override
    public void clearContentViews() {
        setActionBarLeftImage(R.drawable.ic_back_search, String.format("#%06X", 0xFFFFFF & Color.BLACK));
        setActionBarRightImage(R.drawable.icon_scan, String.format("#%06X", 0xFFFFFF & Color.BLACK));

        setActionBarRightClickListener(new CustomActionBar.OnRightClickListener() {
            @Override
            public void onRightClick(View view) {
                // shouldShowRequestPermissionRationale is also false before the permission was
                // ever asked, so the stored flag is what marks a refusal. When both hold, the user
                // is told by toast to enable the camera in settings; otherwise DecoderActivity
                // opens.
                boolean isLastCameraUngranted = PreferenceHelper.getInstance()
                                                    .getBoolean("key_is_last_camera_ungranted");
                boolean isShouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(AddDeviceWebActivity.this, android.Manifest.permission.CAMERA);
                if (isLastCameraUngranted && !isShouldShowRationale) {
                    Toast.makeText(AddDeviceWebActivity.this
                            , "请在设置中打开示例助手相机权限", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(AddDeviceWebActivity.this.getBaseContext(), DecoderActivity.class);
                    startActivity(intent);
                }
            }
        });

        setActionBarRightPadding(38);
        setActionBarTitle("请选择要添加的设备", String.format("#%06X", 0xFFFFFF & Color.BLACK));
        // Masking Color.WHITE's alpha byte leaves 0xFFFFFF, formatted as #FFFFFF.
        setActionBarBgColor(String.format("#%06X", 0xFFFFFF & Color.WHITE));

        setActionBarLeftClickListener(new CustomActionBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_web);

        startScaleDownAnimation();
        startScaleUpAnimation();
    }

    private void startScaleDownAnimation() {
        FragmentManager fm = getSupportFragmentManager();
        webFragment = WebContentFragment.newInstance(false, bindingUrl);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.add_device_webview, webFragment);
        // commit() runs the transaction later on the main thread, so the fragment is not yet
        // attached when this method returns.
        transaction.commit();

        // The JS handler is attached 400 ms later on the main handler. By then onCreate has
        // finished and startScaleUpAnimation has set deviceFinder, which the handler calls.
        HandlerUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                webFragment.setJsHandler(jsCallListener);
            }
        }, 400);
    }

    /**
     * Receives calls from the page; only the qrCodeScan key is handled. String data is parsed as
     * JSON, and optInt stores 0 when pid is absent, while bad JSON leaves jsCallPid unchanged. In
     * every qrCodeScan case the search stops and autoScanCallBind becomes false, so the next
     * bind-flow scan result is treated as a scan started from the page.
     */
    ParamSink jsCallListener = new ParamSink() {
        @Override
        public void put(String key, Object data) {
            if (qrCodeScanAction.equals(key)) {
                if (data instanceof String) {
                    JSONObject object = null;
                    try {
                        object = new JSONObject((String) data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (object != null) {
                        jsCallPid = object.optInt("pid");
                    }
                    QLog.d(TAG, "HookListener : js call qrCodeScan data = " + data);
                }
                autoScanCallBind = false;
                deviceFinder.stop();
            }
        }
    };


    /**
     * Starts the search with a total of scanInterval * retryCount = 20 * 3 = 60, per-round 20 and
     * 3 retries, with this activity as the listener for found pids. It then registers for
     * bind-flow broadcasts.
     */
    private void startScaleUpAnimation() {
        deviceFinder = new BleOnlyFindDeviceManager(this);
        deviceFinder.setListener(this);
        deviceFinder.start(scanInterval * retryCount, scanInterval, retryCount, new BleGeneralManager.ResultCallback() {
            @Override
            public void onResult(int errorCode) {//搜索完成后的回调
                QLog.d(TAG, "FindDeviceManager onResult " + errorCode);
            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("tds_onBindFlowNotify");
        bindReceiver = new BindFlowReceiver();
        // The registerReceiver overload taking Context.RECEIVER_EXPORTED exists only from API 33,
        // so older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(bindReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        else registerReceiver(bindReceiver, intentFilter);
    }

    /**
     * 搜索设备结果回调
     */
    @Override
    public void onResult(int pid) {
        // Each hit overwrites foundPid, and scanDeviceBySN is then called with that pid and empty
        // strings for its other two arguments.
        QLog.e(TAG, "onFindXWDevice pid = " + pid);
        foundPid = pid;//搜索回调为了拉起绑定对话框
        autoScanCallBind = true;
        TDAppsdk.scanDeviceBySN(pid, "", "");
    }

    /**
     * Shows the found device's name and icon; its click listener opens the bind screen for
     * info.productId.
     */
    private void showProductDialog(final ProductInfo info){
        BleFindDeviceDialog dialog = DialogFactory.createLoadingDialog(AddDeviceWebActivity.this);
        dialog.setDeviceInfo(info.deviceName, info.deviceIconUrl, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDeviceScan(info);
            }
        });
        dialog.show();
    }

    /**
     * The product type extra is info.productId, or jsCallPid when info is null; the name and
     * device-info extras are always empty strings.
     */
    private void startDeviceScan(ProductInfo info) {
        Intent intent = new Intent(getBaseContext(), DeviceScanActivity.class);//DeviceScanActivity界面用于绑定设备。
        intent.putExtra(MusicUrlConstants.EXTRA_PRODUCT_TYPE, info == null?jsCallPid:info.productId);
        intent.putExtra(MusicUrlConstants.EXTRA_DEVICE_NAME, "");
        intent.putExtra(MusicUrlConstants.EXTRA_DEVICE_INFO, "");
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also passed to deviceFinder, with no request-code check here.
        deviceFinder.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both the receiver and deviceFinder are set in onCreate, so neither is null here once
        // onCreate has run.
        unregisterReceiver(bindReceiver);
        deviceFinder.stop();
    }

    /**
     * Acts only on tds_onBindFlowNotify broadcasts that carry extras and whose cmd matches
     * SD_DEVICE_BIND_FLOW_SCAN, ignoring case; all others are dropped.
     */
    class BindFlowReceiver extends BroadcastReceiver {
        private BindFlowReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("tds_onBindFlowNotify".equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }

                if ("SD_DEVICE_BIND_FLOW_SCAN".equalsIgnoreCase(
                        bundle.getString("cmd"))) {
                    // A missing result or errorCode defaults to -1, which fails the success test
                    // below.
                    int result = bundle.getInt("result", -1);
                    int errorCode = bundle.getInt("errorCode", -1);
                    QLog.d(TAG, "SD_DEVICE_BIND_FLOW_SCAN onBindFlowNotify result: " + result + ", error: " + errorCode);

                    // Only the screen on top acts, so a broadcast arriving while another
                    // BaseActivity is current does nothing here.
                    BaseActivity topActivity = BaseActivity.current;
                    if (topActivity != AddDeviceWebActivity.this) {
                        return;
                    }
                    // Success means errorCode 0 and result 1. The location check follows the
                    // camera check: a stored denial with no rationale to show leads to a toast
                    // instead of binding.
                    if (errorCode == 0 && result == 1) {
                        boolean isLastLocUngranted = PreferenceHelper.getInstance()
                                .getBoolean("key_is_last_loc_ungranted");
                        boolean isShouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(AddDeviceWebActivity.this,
                                android.Manifest.permission.ACCESS_COARSE_LOCATION);
                        QLog.w(TAG, 2, "isLastLocUngranted: " + isLastLocUngranted + ", isShouldShowRationale: " + isShouldShowRationale);
                        if (isLastLocUngranted && !isShouldShowRationale) {
                            Toast.makeText(AddDeviceWebActivity.this, getString(R.string.please_open_xw_location_permission), Toast.LENGTH_LONG).show();
                        } else {
                            // The pid depends on who started the scan: foundPid after a search
                            // hit, jsCallPid after a page request. For example, with
                            // autoScanCallBind false and jsCallPid 5, product 5 is looked up, and
                            // if that returns null, startDeviceScan still falls back to 5.
                            ProductInfo info = TDAppsdk.getProductInfo(autoScanCallBind?foundPid:jsCallPid);
                            QLog.e(TAG, "isAutoScanCallBind: "+autoScanCallBind+" ; mFindDevicePid: " + foundPid+" ; jsCallPid: "+jsCallPid);
                            if (autoScanCallBind && info != null) {
                                //当搜索到设备后会拉起绑定对话框，如果在对话框弹出之前点击扫描按钮，此处需要以用户点击的pid为准
                                showProductDialog(info);
                            } else {
                                startDeviceScan(info);
                            }
                        }
                    } else {
                        // A failed scan opens the QR decoder only when the page started the scan,
                        // not a search hit, after the same camera check as the action-bar button.
                        if (!autoScanCallBind) {
                            boolean isLastCameraUngranted = PreferenceHelper.getInstance()
                                    .getBoolean("key_is_last_camera_ungranted");
                            boolean isShouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(AddDeviceWebActivity.this, android.Manifest.permission.CAMERA);
                            if (isLastCameraUngranted && !isShouldShowRationale) {
                                Toast.makeText(AddDeviceWebActivity.this
                                        , "请在设置中打开示例助手相机权限", Toast.LENGTH_LONG).show();
                            } else {
                                Intent i = new Intent(AddDeviceWebActivity.this.getBaseContext(), DecoderActivity.class);
                                startActivity(i);
                            }

                        }
                    }
                }
            }
        }
    }
}
