/*
 * onCreate fills the texts from the presenter's product name and, on API 23 and above, asks for
 * fine location if it is not granted yet. A refusal closes the screen. The button, and the return
 * from WLAN settings, move on to DeviceBindConnectingAC once gotoConnectingIfOnHotspot finds a
 * match. Request codes 101 and 104 link the permission result and the settings return to their
 * handlers.
 */
package com.tencent.bind.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.tencent.xiaowei.R;

/**
 * AP配网前的准备：取得定位权限（读取WiFi名称需要），引导用户在系统WLAN设置中连接设备热点，
 * 连上热点后进入DeviceBindConnectingAC。
 */
public class WifiPermissionActivity extends BindBaseActivity {

    /**
     * Taken from presenter.getProductName(). It stays null when presenter is null, which makes
     * gotoConnectingIfOnHotspot return false.
     */
    private String hotspotName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the Bluetooth permission layout; the title, description and button text set below
        // replace its content for the WiFi step.
        addLayoutView(R.layout.activity_bluetooth_permission, BindLayoutMode.UPPER_CENTER);
        if (presenter != null) {
            hotspotName = presenter.getProductName();
            setBindTitle(getString(R.string.wifi_permission_title));
            setDes(String.format(getString(R.string.wifi_permission_desc), hotspotName));
            setButtonText(getString(R.string.wifi_permission_btn));
            if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grant array, as when the request is interrupted, is treated like a refusal.
        if (requestCode == 101 && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(this, getString(R.string.please_open_xw_location_permission), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onBindButtonClicked() {
        // 已连上设备热点则直接开始配网，否则打开WLAN设置（也可在那里打开WiFi）
        if (!gotoConnectingIfOnHotspot()) {
            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 104);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The settings screen's resultCode is not used; the match is checked again on every return
        // with code 104.
        if (requestCode == 104) {
            if (!gotoConnectingIfOnHotspot()) {
                Toast.makeText(this, String.format(getString(R.string.wifi_permission_not_joined), hotspotName),
                        Toast.LENGTH_LONG).show();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private boolean gotoConnectingIfOnHotspot() {
        // Moves on only when the product name equals the string presenter.getAccessToken()
        // returns. The null check short-circuits before presenter is used, and finish() drops this
        // screen so Back does not return to it.
        if (hotspotName != null && hotspotName.equals(presenter.getAccessToken())) {
            startActivity(new Intent(this, DeviceBindConnectingAC.class));
            finish();
            return true;
        }
        return false;
    }
}
