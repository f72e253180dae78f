package com.tencent.xiaowei.virtualspeaker;

import com.tencent.device.QLog;
import com.tencent.xiaowei.info.XWResourceInfo;
import com.tencent.xiaowei.player.BasePlayer;

/**
 * 播放回包里的一个URL资源(如TTS音频)，播完或出错时回调
 */
public class MusicPlayer {

    public interface OnPlayListener {
        /**
         * @param state 0 播放完成，-1 出错
         */
        void onCompletion(int state);
    }

    private static MusicPlayer instance;
    private com.tencent.xiaowei.player.MusicPlayer player;

    public static synchronized MusicPlayer getInstance() {
        if (instance == null) {
            instance = new MusicPlayer();
        }
        return instance;
    }

    public synchronized void playMediaInfo(XWResourceInfo resourceInfo, final OnPlayListener listener) {
        stop();
        if (resourceInfo == null || resourceInfo.content == null) {
            if (listener != null) {
                listener.onCompletion(-1);
            }
            return;
        }
        final com.tencent.xiaowei.player.MusicPlayer p = new com.tencent.xiaowei.player.MusicPlayer();
        player = p;
        p.setOnPreparedListener(new BasePlayer.OnPreparedListener() {
            @Override
            public void onPrepared(BasePlayer bp) {
                p.start();
            }
        });
        p.setOnCompletionListener(new BasePlayer.OnCompletionListener() {
            @Override
            public void onCompletion(BasePlayer bp) {
                if (listener != null) {
                    listener.onCompletion(0);
                }
            }
        });
        p.setOnErrorListener(new BasePlayer.OnErrorListener() {
            @Override
            public boolean onError(BasePlayer bp, int what, int extra) {
                if (listener != null) {
                    listener.onCompletion(-1);
                }
                return true;
            }
        });
        try {
            p.setDataSource(resourceInfo.content);
            p.prepareAsync();
        } catch (Exception e) {
            QLog.e("MusicPlayer", "play fail: " + e);
            if (listener != null) {
                listener.onCompletion(-1);
            }
        }
    }

    public synchronized void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
