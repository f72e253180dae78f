/*
 * Runs a camera QR scanner that turns a scanned code into an action: binding a device, opening a
 * web page or reporting an unrecognized code. Setup finds the views, sets the coloured guide text,
 * hooks scanCallback into the barcode view and wires the back button. The camera view resumes in
 * onResume, directly below API 23 and only after the camera permission is granted from 23 on, and
 * pauses in onPause. Each new scan text goes to showKickOutDialog, which picks one action.
 */
package com.tencent.iot.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.bind.activity.DeviceScanActivity;
import com.tencent.bind.model.BindBaseModel;
import com.tencent.device.QLog;
import com.tencent.device.appsdk.utils.DeviceScannerUtil;
import com.tencent.iot.base.BaseActivity;
import com.tencent.iot.zxing.DecoratedBarcodeView;
import com.tencent.xiaowei.R;

import java.util.List;

import unnamed.BindStrings;
import unnamed.CommonPresenter;
import unnamed.DeviceBindEventHandler;
import unnamed.MusicUrlConstants;
import unnamed.PreferenceHelper;
import unnamed.QrCaptureHelper;
import unnamed.QrScanCallback;
import unnamed.QrScanResult;
import unnamed.ScanPoint;
import unnamed.SimpleTextDialog;

public class DecoderActivity extends BaseActivity {
    private String logTag = "DecoderActivity";

    private QrCaptureHelper scanner;
    /**
     * Set in onDestroy so finishIfNotDestroyed skips finish() on a page that is already gone.
     */
    private boolean isDestroyed; //界面是否销毁标识

    //页面展示view
    private DecoratedBarcodeView barcodeView;
    private ImageView backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decoder);
        findViews();
        startScaleDownAnimation();
    }

    /**
     * Calls startScaleUpAnimation first, so the guide text is set before the callback and helper
     * are created.
     */
    private void startScaleDownAnimation() {
        startScaleUpAnimation();

        barcodeView.setDecoderCallback(scanCallback);
        scanner = new QrCaptureHelper(this);
        backButton.setColorFilter(getResources().getColor(com.tencent.iot.R.color.white));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The span ranges [0,8), [8,11), [11,12), [12,17) and [17,27) alternate white and blue and
     * together cover all 27 characters; changing the text means updating these offsets.
     */
    private void startScaleUpAnimation() {
        SpannableStringBuilder tip = new SpannableStringBuilder("将取景框对准设备说明书或设备屏幕上的二维码即可添加设备");
        tip.setSpan(new ForegroundColorSpan(getResources().getColor(com.tencent.iot.R.color.white)), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tip.setSpan(new ForegroundColorSpan(getResources().getColor(com.tencent.iot.R.color.Text_BLUE)), 8, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tip.setSpan(new ForegroundColorSpan(getResources().getColor(com.tencent.iot.R.color.white)), 11, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tip.setSpan(new ForegroundColorSpan(getResources().getColor(com.tencent.iot.R.color.Text_BLUE)), 12, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tip.setSpan(new ForegroundColorSpan(getResources().getColor(com.tencent.iot.R.color.white)), 17, 27, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        barcodeView.setGuideText(tip);
    }

    private void findViews() {
        barcodeView = findViewById(R.id.id_bar_code_view);
        backButton = findViewById(R.id.id_title_btn);
    }

    @Override
    public void clearContentViews() {
        hideActionBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // From API 23 the camera starts only through checkCameraPermission; below that the
        // install-time permission is assumed and the view resumes directly.
        if (Build.VERSION.SDK_INT >= 23) {
            checkCameraPermission();
        } else {
            barcodeView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    /**
     * 扫码结果回调
     */
    private QrScanCallback scanCallback = new QrScanCallback() {
        @Override
        public void barcodeResult(QrScanResult result) {
            if (result.getText() != null && !result.getText().equals(lastResult)) {
                lastResult = result.getText();
                scanner.pause();
                String scanResult = result.getText();
                QLog.w(logTag, "scan qrcode result: " + scanResult);
                showKickOutDialog(scanResult);
            }
        }

        @Override
        public void possibleResultPoints(List<ScanPoint> resultPoints) {
        }
    };

    /**
     * Last handled scan text; it is never cleared, so the same code is not handled twice while
     * this page lives.
     */
    private String lastResult;

    /**
     * Tries the device QR format first, then the link-account prefix, then http or https links
     * that start with internalWebUrlPrefix but not internalUrlPrefix; anything else is reported
     * with code -1 and an unrecognized-device dialog is shown.
     */
    private void showKickOutDialog(String scanResult) {
        // 扫描结果小微设备二维码
        DeviceScannerUtil.DeviceQRCodeParser parser = new DeviceScannerUtil.DeviceQRCodeParser();
        if (parser.parseQRCodeUrl(scanResult)) {
            BindBaseModel bm = BindBaseModel.getInstance();
            // The parsed product id, serial and token go to the BindBaseModel singleton, which
            // DeviceScanActivity then uses; this page closes.
            bm.setBindInfo(parser.pid, parser.strDevSN, parser.strDevToken);
            Intent bindIntent = new Intent(DecoderActivity.this, DeviceScanActivity.class);
            startActivity(bindIntent);
            finish();
        } else if (!TextUtils.isEmpty(scanResult) && scanResult.startsWith(MusicUrlConstants.linkAccountUrlPrefix)) {
            CommonPresenter.getInstance().openLinkAccountWeb(this, scanResult);
        } else {
            // For example an https link that starts with internalUrlPrefix fails this test and
            // falls through to the unrecognized case.
            if (!TextUtils.isEmpty(scanResult) && (scanResult.startsWith("http://") || scanResult.startsWith("https://")) &&
                    !scanResult.startsWith(MusicUrlConstants.internalUrlPrefix)) {
                if (scanResult.startsWith(MusicUrlConstants.internalWebUrlPrefix)) {
                    CommonPresenter.getInstance().openLinkAccountWeb(this, scanResult);
                    return;
                }
            }
            DeviceBindEventHandler.getInstance().reportQrcodeResult(-1, 0, "");
            showConfirmDialog(BindStrings.unrecognizeDevice, BindStrings.invalidFetchInfo, true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets the key first; the activity's default handling runs only if it
        // does not consume it.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    /** 检查相机权限，未授权时申请
     */
    private void checkCameraPermission () {
        // The explanation dialog is shown at the same moment as the system request and stays up
        // until onRequestPermissionsResult dismisses it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            SimpleTextDialog.showPermissionDialog(this, getString(R.string.take_photo_permission_title),
                getString(R.string.take_photo_permission_content));
            // Request code 101 must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 101);
        } else {
            barcodeView.resume();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            SimpleTextDialog.getDialog().dismiss();
            // An empty grantResults, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The preference records whether the last request was denied: false here, true in
                // the denied branch.
                PreferenceHelper.getInstance().putBoolean2("key_is_last_camera_ungranted", false);
                QLog.d(logTag, 2, "授权成功");
                barcodeView.resume();
            } else {
                PreferenceHelper.getInstance().putBoolean2("key_is_last_camera_ungranted", true);
                Toast.makeText(this, "请在设置中打开智能助手相机权限", Toast.LENGTH_LONG).show();
                // A denied camera ends the page unless it is already finishing or destroyed.
                finishIfNotDestroyed();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }

    private void finishIfNotDestroyed() {
        if (!isFinishing() && !isDestroyed) {
            finish();
        }
    }
}
