/*
 * Collects the Wi-Fi name and password used to bind a device. The name starts as the presenter's
 * getAccessToken value and can be replaced by picking a network in DeviceWifiSelectActivity, whose
 * result arrives in onActivityResult. findViews refreshes the name and the enabled state, and it
 * runs again after the location permission request and on every network-change callback. The bind
 * button stores the credentials on the presenter, turns on auto bind and opens one of two next
 * screens, finishing this one.
 */
package com.tencent.bind.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.bind.ui.ClearableEditText;
import com.tencent.iot.view.CustomActionBar;
import com.tencent.xiaowei.R;

import unnamed.ToastUtils;

public class WifiDeviceBindActivity extends BindBaseActivity {
    public static String TAG = "WifiDeviceBindActivity";

    private TextView ssidView;
    private ClearableEditText passwordEdit;
    /**
     * Network name passed to setCredentials; it is set from the presenter in findViews or from the
     * picker's result.
     */
    String ssid = null;
    private ImageView rightClickIcon;
    private RelativeLayout ssidLayout;
    private ImageView eyeIcon;
    /**
     * True means the next eye tap reveals the text; it starts true and is reset to true whenever
     * onActivityResult masks the field.
     */
    private boolean passwordVisible = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addLayoutView(R.layout.device_wifibind, BindLayoutMode.UPPER_CENTER);

        ssidView = (TextView)super.findViewById(R.id.ssid);
        passwordEdit = (ClearableEditText) super.findViewById(R.id.wifipsd);
        rightClickIcon = (ImageView) super.findViewById(R.id.device_right_click);
        ssidLayout = (RelativeLayout) super.findViewById(R.id.ssidlayout);
        eyeIcon = (ImageView) super.findViewById(R.id.device_eye);

        if (presenter != null) {
            setBindTitle(getString(R.string.bind_wifi_set_title));
            setDes(getString(R.string.bind_wifi_set_desc));
            setButtonText(getString(R.string.device_remain_confirm_lan));
            findViews();
            setupListeners();
            // 读取当前WiFi名称需要定位权限，授权后刷新
            if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // Request code 102 is matched in onRequestPermissionsResult, which refreshes the
                // name whatever the user chose.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 102);
            }

            ssidLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WifiDeviceBindActivity.this, DeviceWifiSelectActivity.class);
                    // Request code 100 is matched in onActivityResult to read the chosen network.
                    startActivityForResult(intent, 100);
                }
            });

            eyeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tempWifiPawd = passwordEdit.getText().toString();
                    // 切换后将EditText光标置于结尾
                    if (passwordVisible) {
                        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        eyeIcon.setImageResource(R.drawable.device_wifi_eye_open);
                    } else {
                        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        eyeIcon.setImageResource(R.drawable.device_wifi_eye_close);
                    }
                    if (!TextUtils.isEmpty(tempWifiPawd)) {
                        passwordEdit.setSelection(tempWifiPawd.length());
                    }
                    passwordVisible = !passwordVisible;
                }
            });
        }
    }

    private void setupListeners() {
        if (presenter != null) {
            // The password field is prefilled with the stored password.
            passwordEdit.setText(presenter.getUserId());
        }
    }

    /**
     * 初始化控件
     */
    private void findViews() {
        if (presenter == null) {
            return;
        }
        // Overwrites any name picked from the list each time this runs, including from the network
        // callbacks below; the view is updated only when the new value is non-empty.
        ssid = presenter.getAccessToken();
        if (ssidView != null && !TextUtils.isEmpty(ssid)) ssidView.setText(ssid);

        // A non-empty getSessionId value is shown as a toast and blocks binding: the button is
        // disabled and the name row no longer opens the picker.
        if (!TextUtils.isEmpty(presenter.getSessionId())) {
            ToastUtils.getInstance().show(presenter.getSessionId());
            setBindButtonEnabled(false);
            rightClickIcon.setVisibility(View.INVISIBLE);
            ssidLayout.setClickable(false);
        } else {
            setBindButtonEnabled(true);
            rightClickIcon.setVisibility(View.VISIBLE);
            ssidLayout.setClickable(true);
        }
    }

    @Override
    public void onBindButtonClicked(){
        if (passwordEdit != null) {
            // Hides the soft keyboard before this screen is left.
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            if(inputMethodManager != null){
                inputMethodManager.hideSoftInputFromWindow(passwordEdit.getWindowToken(),0);
            }
        }
        // A missing password field yields an empty password.
        String pwString = passwordEdit != null ? passwordEdit.getText().toString() : "";
        presenter.setCredentials(this.ssid, pwString);
        presenter.setAutoBind(true);
        // Credentials and the Wi-Fi-entered flag are stored before routing. Either check being true leads to
        // WifiPermissionActivity, otherwise to DeviceBindPrepareRemaindAC.
        if (presenter.isBindAvailable() || presenter.isSupported()) {
            startActivity(new Intent(this, WifiPermissionActivity.class));
            finish();
        } else {
            startActivity(new Intent(this, DeviceBindPrepareRemaindAC.class));
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 102) {
            findViews();
        }
    }

    @Override
    public void onNetLost() {
        super.onNetLost();
        findViews();
    }

    @Override
    public void onNetRestored() {
        super.onNetRestored();
        findViews();
    }

    @Override
    public void onSwitchedToWifi() {
        super.onSwitchedToWifi();
        findViews();
    }

    @Override
    public void onSwitchedToMobile() {
        super.onSwitchedToMobile();
        findViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            ssid = data.getStringExtra("ssid");
            // Strips one pair of surrounding double quotes, for example "\"Home\"" becomes "Home";
            // a name without quotes is kept as it is.
            if (null != ssid && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            if (null != ssidView && null != ssid) ssidView.setText(ssid);
            // Choosing another network clears the password and masks the field again.
            if (passwordEdit != null && eyeIcon != null) {
                passwordEdit.setText("");
                eyeIcon.setImageResource(R.drawable.device_wifi_eye_close);
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordVisible = true;
            }
        } else {
            // Other requests and cancelled picks go to the base class; a cancelled pick leaves the
            // name unchanged.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void clearContentViews() {
        super.clearContentViews();
        // After the base class clears its content views, the left action-bar button simply
        // finishes this activity.
        setActionBarLeftClickListener(new CustomActionBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                WifiDeviceBindActivity.this.finish();
            }
        });
    }
}
