// Stand-in for the LiteAV live-streaming SDK (com.tencent.rtmp), written from the app's calls.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

/** Keeps the push state and reports push events (1002 begin, -1307 bad url) to its listener. */
public class TXLivePusher {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TXLivePushConfig config;
    private ITXLivePushListener listener;
    private String url;
    private boolean paused;
    private boolean frontCamera = true;
    private TXCloudVideoView preview;

    public TXLivePusher(Context context) {
    }

    public void setConfig(TXLivePushConfig config) {
        this.config = config;
    }

    public void setPushListener(ITXLivePushListener listener) {
        this.listener = listener;
    }

    public int startPusher(String url) {
        if (url == null || !url.startsWith("rtmp://")) {
            event(-1307, "invalid push url");
            return -1;
        }
        this.url = url;
        event(1002, "push begin");
        return 0;
    }

    public void stopPusher() {
        url = null;
    }

    public boolean isPushing() {
        return url != null;
    }

    public void pausePusher() {
        paused = true;
    }

    public void resumePusher() {
        paused = false;
    }

    /**
     * This stub only keeps the view; the SDK opens the camera and draws its preview there. Here
     * nothing is captured, and switchCamera below just flips a flag.
     */
    public void startCameraPreview(TXCloudVideoView view) {
        preview = view;
    }

    public void stopCameraPreview(boolean clearLastFrame) {
        preview = null;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    private void event(final int code, final String msg) {
        final ITXLivePushListener l = listener;
        if (l == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Bundle b = new Bundle();
                b.putString("EVT_MSG", msg);
                l.onPushEvent(code, b);
            }
        });
    }
}
