/*
 * A QR-scanning view: a full-size SurfaceView for the camera preview, with white guide text 120dp
 * above the bottom. The camera opens only once resume has been called and the preview surface
 * exists; whichever of the two comes second opens it. pause or destruction of the surface releases
 * the camera. Each preview frame is decoded with a zxing QRCodeReader, and each frame that decodes
 * is handed to the callback from setDecoderCallback.
 */
package com.tencent.iot.zxing;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import unnamed.QrScanCallback;
import unnamed.QrScanResult;

/**
 * 扫码界面：相机预览加底部引导文字。resume 打开后置相机并开始预览，pause 释放相机；音量上下键开关闪光灯。
 * 预览帧由 zxing core 解码，结果经 setDecoderCallback 设置的回调交出。
 */
public class DecoratedBarcodeView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private final SurfaceView previewView;
    private final TextView guideView;
    private Camera camera;
    /**
     * openCamera requires both this flag and surfaceReady to be true.
     */
    private boolean resumed;
    private boolean surfaceReady;
    private QrScanCallback decoderCallback;

    public DecoratedBarcodeView(Context context) {
        this(context, null);
    }

    public DecoratedBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        previewView = new SurfaceView(context);
        previewView.getHolder().addCallback(this);
        addView(previewView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        guideView = new TextView(context);
        guideView.setTextColor(Color.WHITE);
        guideView.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        lp.bottomMargin = (int) (120 * context.getResources().getDisplayMetrics().density);
        addView(guideView, lp);
    }

    public void setDecoderCallback(QrScanCallback callback) {
        decoderCallback = callback;
    }

    public void setGuideText(CharSequence text) {
        guideView.setText(text);
    }

    public void resume() {
        resumed = true;
        openCamera();
    }

    public void pause() {
        resumed = false;
        releaseCamera();
    }

    /**
     * Volume up turns the torch on and volume down turns it off. Camera and focus keys are
     * consumed with no action. All other keys return false so the caller handles them.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            setTorch(keyCode == KeyEvent.KEYCODE_VOLUME_UP);
            return true;
        }
        return keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_FOCUS;
    }

    private void setTorch(boolean on) {
        // With no open camera, torch requests are ignored.
        if (camera == null) return;
        try {
            Camera.Parameters params = camera.getParameters();
            params.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void openCamera() {
        // Also prevents opening a second camera while one is held.
        if (!resumed || !surfaceReady || camera != null) return;
        try {
            camera = Camera.open();
            // Camera.open returns null when the device has no back-facing camera.
            if (camera == null) return;
            // Rotates the preview 90 degrees for portrait display; the frames passed to
            // onPreviewFrame keep the sensor orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(previewView.getHolder());
            // A preview callback set this way receives every frame until it is cleared.
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // Releases a partly opened camera, so a later resume or surface creation can try
            // again.
            releaseCamera();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Without a callback, frames are not decoded at all.
        if (decoderCallback == null) return;
        Camera.Size size = cam.getParameters().getPreviewSize();
        try {
            // The luminance source covers the whole frame. In the default NV21 preview format, the
            // first width * height bytes are the luminance plane.
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))));
            // The callback fires on every frame that decodes, so a code held in view is reported
            // repeatedly until the camera is released.
            decoderCallback.barcodeResult(new QrScanResult(result.getText()));
        } catch (ReaderException e) {
            // 本帧没有二维码，等下一帧
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // Clearing the callback first stops frames from arriving for a camera that is about to
            // be released.
            camera.setPreviewCallback(null);
            try {
                camera.stopPreview();
            } catch (RuntimeException ignored) {
            }
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        // Opens the camera now if resume came first.
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // The camera must let go of the surface before it is gone.
        releaseCamera();
    }
}
