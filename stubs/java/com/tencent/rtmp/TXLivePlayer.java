// Stand-in for the LiteAV live-streaming SDK (com.tencent.rtmp), written from the app's calls.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

/** Keeps the play state and reports play events (2004 begin, -2301 bad url) to its listener. */
public class TXLivePlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TXLivePlayConfig config;
    private ITXLivePlayListener listener;
    private TXCloudVideoView view;
    private String url;
    private boolean mute;

    public TXLivePlayer(Context context) {
    }

    public void setConfig(TXLivePlayConfig config) {
        this.config = config;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.view = view;
    }

    /**
     * The type argument is ignored and nothing is decoded or drawn; unlike the SDK, which plays
     * the stream into the player view, this stub only records the url and posts event 2004.
     */
    public int startPlay(String url, int type) {
        if (url == null || !url.startsWith("rtmp://")) {
            event(-2301, "invalid play url");
            return -1;
        }
        this.url = url;
        event(2004, "play begin");
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        url = null;
        return 0;
    }

    public boolean isPlaying() {
        return url != null;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    private void event(final int code, final String msg) {
        final ITXLivePlayListener l = listener;
        if (l == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Bundle b = new Bundle();
                b.putString("EVT_MSG", msg);
                l.onPlayEvent(code, b);
            }
        });
    }
}
