/*
 * Layered call video container. The peer view fills the frame and the self preview sits above it
 * in the top-end corner. Callers render into the two views from the getters and forward lifecycle
 * calls that hide, show or drop the preview.
 */
package com.tencent.aiaudio.mwcallsdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.rtmp.ui.TXCloudVideoView;

/** 通话画面：对方画面铺满，自己的预览在右上角小窗 */
public class MWRtmpVideoView extends FrameLayout {
    private TXCloudVideoView selfView;
    private TXCloudVideoView peerView;

    public MWRtmpVideoView(Context context) {
        this(context, null);
    }

    public MWRtmpVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The peer view is added first, so the self view added later draws over it.
        peerView = new TXCloudVideoView(context);
        addView(peerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float d = getResources().getDisplayMetrics().density;
        selfView = new TXCloudVideoView(context);
        // Sizes are dp scaled by density. At density 2 the preview is 180x320 px, with 32 px top
        // and end margins.
        LayoutParams lp = new LayoutParams((int) (90 * d), (int) (160 * d), android.view.Gravity.TOP | android.view.Gravity.END);
        lp.setMargins(0, (int) (16 * d), (int) (16 * d), 0);
        addView(selfView, lp);
    }

    public TXCloudVideoView getSelfView() {
        return selfView;
    }

    public TXCloudVideoView getPeerView() {
        return peerView;
    }

    public void onPause() {
        selfView.setVisibility(INVISIBLE);
    }

    public void onResume() {
        selfView.setVisibility(VISIBLE);
    }

    /**
     * Removes both child views from the layout; the getters still return the removed views
     * afterwards.
     */
    public void onDestroy() {
        removeAllViews();
    }
}
