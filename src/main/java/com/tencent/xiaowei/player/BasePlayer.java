/*
 * Abstract player contract. Subclasses wrap an underlying player and implement the playback calls.
 * They call notifyOnPrepared, notifyOnCompletion or notifyOnError from that player's events, so
 * the single listener set for each event reaches the caller. clearListener drops all three
 * listeners at once.
 */
package com.tencent.xiaowei.player;

import java.io.IOException;

/**
 * 播放器基类：子类在底层播放器事件里调用notifyXxx，事件转给设置的监听
 */
public abstract class BasePlayer {

    public interface OnPreparedListener {
        void onPrepared(BasePlayer player);
    }

    public interface OnCompletionListener {
        void onCompletion(BasePlayer player);
    }

    public interface OnErrorListener {
        /**
         * Returns a boolean, but notifyOnError ignores it.
         */
        boolean onError(BasePlayer player, int what, int extra);
    }

    /**
     * One listener per event; setting a new one replaces the old.
     */
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;

    public void setOnPreparedListener(OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        onErrorListener = l;
    }

    /**
     * Each notify method does nothing when its listener is null.
     */
    protected void notifyOnPrepared() {
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
    }

    protected void notifyOnCompletion() {
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    }

    protected void notifyOnError(int what, int extra) {
        if (onErrorListener != null) {
            // The listener's return value is discarded.
            onErrorListener.onError(this, what, extra);
        }
    }

    /**
     * Once called, notify calls do nothing until listeners are set again.
     */
    protected void clearListener() {
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
    }

    public abstract void setAudioSessionId(int sessionId);

    public abstract void setDataSource(String path) throws IOException;

    public abstract int getAudioSessionId();

    public abstract void setAudioStreamType(int streamType);

    public abstract void prepareAsync();

    public abstract void start();

    public abstract void stop();

    public abstract void pause();

    public abstract void seekTo(int time);

    public abstract void reset();

    public abstract void release();

    public abstract long getDuration();

    public abstract long getCurrentPosition();

    public abstract void setVolume(float left, float right);

    public abstract boolean isPlaying();

    public abstract void setLooping(boolean looping);
}
