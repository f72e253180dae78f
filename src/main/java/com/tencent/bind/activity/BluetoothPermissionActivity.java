/*
 * Gate in front of Bluetooth binding: on API 23 and up it first obtains fine location permission,
 * then checks Bluetooth and forwards to the earphone guide when the presenter reports isBound, or
 * to the Wi-Fi device bind screen otherwise, finishing itself. If Bluetooth is off, the button
 * opens the system Bluetooth settings; coming back with it still off shows a toast and closes. A
 * denied permission is stored in preferences, so later, when the system offers no rationale, only
 * a toast is shown and no request is made. Request code 101 is the permission request and 103 the
 * settings screen.
 */
package com.tencent.bind.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.Toast;

import com.tencent.device.QLog;
import com.tencent.xiaowei.R;

import unnamed.BleLinkManager;
import unnamed.PreferenceHelper;
import unnamed.SimpleTextDialog;
import unnamed.ToastUtils;

public class BluetoothPermissionActivity extends BindBaseActivity {

    private String logTag2 = BluetoothPermissionActivity.class.getSimpleName();
    /**
     * Default shown in the description when the presenter has no product id.
     */
    private String deviceName = "蓝牙耳机";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addLayoutView(R.layout.activity_bluetooth_permission,BindLayoutMode.UPPER_CENTER);
        // This private method is separate from the base class's private setupListeners, which
        // already ran inside super.onCreate; this one runs after the layout is added.
        setupListeners();
    }

    @Override
    protected void onBindButtonClicked() {
        boolean isOpenBluetooth  = checkBluetoothEnabled();

        // When Bluetooth is already on, checkBluetoothEnabled has already moved on to the next
        // screen, so only the off case opens settings.
        if(!isOpenBluetooth){
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
            startActivityForResult(intent,103);
        }
    }

    private void setupListeners() {
        if(presenter!=null){
            presenter.attachListener(this,false);
            if(presenter.isBound()){
                if(!TextUtils.isEmpty(presenter.getProductId())){
                    deviceName = presenter.getProductId();
                }
                // The spans below use fixed offsets in this text: 3 to 16 covers the settings
                // path, and 22 is where %s lands, so 22 to 22+deviceName.length() bolds and
                // blackens the device name. Editing the text shifts these offsets.
                String desStr = String.format("请前往手机-设置-蓝牙-打开蓝牙，找到并连接%s连接完成后请回到“我的”设备列表查看",deviceName);
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(desStr);
                stringBuilder.setSpan(new StyleSpan(Typeface.BOLD),3, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                stringBuilder.setSpan(new StyleSpan(Typeface.BOLD),22, 22+deviceName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")),3, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")),22, 22+deviceName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                setDes(stringBuilder);
            }else{
                String desStr2 = "需要开启手机蓝牙扫描并连接对应设备，蓝牙未开启请前往手机-设置-蓝牙-打开蓝牙，并回到本页面";
                SpannableStringBuilder stringBuilder2 = new SpannableStringBuilder(desStr2);
                // Offsets 26 to 39 cover the same settings path in this second text.
                stringBuilder2.setSpan(new StyleSpan(Typeface.BOLD),26, 39, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                stringBuilder2.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")),26, 39, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                setDes(stringBuilder2);
            }
            setBindTitle(getString(R.string.ble_permnission_title));
            setButtonText(getString(R.string.device_open_ble));
            presenter.removeFlowListener();

            // Runtime permissions exist only from API 23; older versions hold the permission from
            // install and go straight to the Bluetooth check.
            if(Build.VERSION.SDK_INT>=23){
                requestLocationPermission();
            }else{
                checkBluetoothEnabled();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,  @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 101){
            // Closes the explanation dialog that was shown together with the request.
            SimpleTextDialog.getDialog().dismiss();
            //表示用户同意
            if(grantResults.length>0&& PackageManager.PERMISSION_GRANTED == grantResults[0]){
                QLog.e(logTag2,2,"授权成功");
                PreferenceHelper.getInstance().putBoolean2("key_is_last_loc_ungranted", false);
                checkBluetoothEnabled();
            }else{
                PreferenceHelper.getInstance().putBoolean2("key_is_last_loc_ungranted", true);
                Toast.makeText(this,getString(R.string.please_open_xw_location_permission),Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    //请求定位权限处理
    private void requestLocationPermission(){
        if (ContextCompat.checkSelfPermission(BluetoothPermissionActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            boolean isLastLocUngranted = PreferenceHelper.getInstance().getBoolean("key_is_last_loc_ungranted");
            boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(BluetoothPermissionActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
            QLog.w(logTag2, 2, "isLastLocUngranted: " + isLastLocUngranted + ", isShouldShowRationale: " + shouldShowRequestPermissionRationale);
            // Denied before and the system will not show a rationale: only a toast appears, with
            // no dialog or request, and the screen stays open.
            if (isLastLocUngranted && !shouldShowRequestPermissionRationale) {
                Toast.makeText(this, getString(R.string.please_open_xw_location_permission), Toast.LENGTH_LONG).show();
            } else {
                SimpleTextDialog.showPermissionDialog(this, getString(R.string.location_permission_title), getString(R.string.location_permission_content));
                // The result comes back to onRequestPermissionsResult under code 101.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},101);
            }
        } else {
            checkBluetoothEnabled();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 103){
            // If Bluetooth is now on, checkBluetoothEnabled has already started the next screen
            // and finished this one.
            boolean isOpen = checkBluetoothEnabled();
            if(!isOpen){
                ToastUtils.getInstance().show("需要打开蓝牙才能绑定设备");
                finish();
            }
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The result of BleLinkManager.isBleSupported is taken as Bluetooth being on; a true result
     * has already started the next screen and finished this one, so a caller that gets true has
     * left the screen.
     */
    private boolean checkBluetoothEnabled(){
        boolean isOpen = BleLinkManager.isBleSupported(this);
        if(isOpen){
            if(presenter.isBound()){
                startActivity(new Intent(this, EarPhoneGuideActivity.class));
                finish();
            }else{
                startActivity(new Intent(this,WifiDeviceBindActivity.class));
                finish();
            }
        }
        return isOpen;
    }
}
