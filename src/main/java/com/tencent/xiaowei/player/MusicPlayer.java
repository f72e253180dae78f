/*
 * Wraps a MediaPlayer behind the BasePlayer interface and tracks its lifecycle in an integer
 * state, so calls that are not allowed in the current state are skipped instead of reaching
 * MediaPlayer. Prepare, completion and error events go out through the base class's notify
 * methods, and the prepared callback moves the state forward and applies any volume stored
 * earlier. Callers set a data source, call prepareAsync and then start once prepared; release ends
 * the player and clears listeners.
 */
package com.tencent.xiaowei.player;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class MusicPlayer extends BasePlayer{

    /**
     * The range checks below depend on these numbers: PAUSED (3) sits between STARTED (2) and
     * STOPED (4), so "at least PREPARED and below STOPED" means prepared, started or paused.
     */
    private final static int STATE_INIT        = -1; //初始
    private final static int STATE_INITED      = 0;  //初始化完成
    private final static int STATE_PREPARED    = 1;  //调用prepare()完成后
    private final static int STATE_STARTED     = 2;  //开始播放
    private final static int STATE_STOPED      = 4;  //停止播放
    private final static int STATE_PAUSED      = 3;  //暂停播放
    private final static int STATE_RELEASED      = 5;  //已释放

    private int state = STATE_INIT;

    /**
     * Negative means no volume is waiting; a stored pair is applied when preparation finishes.
     */
    private float mLeftVolume  = -1;
    private float mRightVolume = -1;

    private MediaPlayer mMediaPlayer = new MediaPlayer();


    public MusicPlayer() {
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                notifyOnPrepared();
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
               notifyOnCompletion();
            }
        });
        // The prepared state is set only here, because prepareAsync finishes later on the
        // MediaPlayer callback.
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                state = STATE_PREPARED;
                notifyOnPrepared();
                if (mLeftVolume >= 0 && mRightVolume >= 0) {
                    mMediaPlayer.setVolume(mLeftVolume, mRightVolume);
                }
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int j) {
               notifyOnError(i, j);
               // Returning true marks the error as handled, so MediaPlayer does not also call the
               // completion listener.
               return true;
            }
        });
        state = STATE_INITED;
    }

    @Override
    public void setAudioSessionId(int sessionId) {
        mMediaPlayer.setAudioSessionId(sessionId);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        // Resetting first lets a new source be set from any state except released, and puts the
        // state back to INITED until the next prepare.
        mMediaPlayer.reset();
        state = STATE_INITED;
        mMediaPlayer.setDataSource(path);
    }

    @Override
    public int getAudioSessionId() {
        return mMediaPlayer.getAudioSessionId();
    }

    @Override
    public void setAudioStreamType(int streamType) {
        mMediaPlayer.setAudioStreamType(streamType);
    }

    @Override
    public void prepareAsync() {
        mMediaPlayer.prepareAsync();
    }

    @Override
    public void start() {
        // A stopped player is left out here, since it has to be prepared again before it can
        // start.
        if(state == STATE_PREPARED || state == STATE_STARTED || state == STATE_PAUSED){
            mMediaPlayer.start();
            state = STATE_STARTED;
        }
    }

    @Override
    public void stop() {
        if(state == STATE_STARTED || state == STATE_PAUSED){
            try {
                mMediaPlayer.stop();
                state = STATE_STOPED;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void pause() {
        if ( isPlaying() ) {
            try {
                mMediaPlayer.pause();
                state = STATE_PAUSED;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void seekTo(int time) {
        // Allows seeking only when the state is PREPARED, STARTED or PAUSED, for example 3 passes
        // while 4 (stopped) does not.
        if( state >= STATE_PREPARED && state < STATE_STOPED ){
            mMediaPlayer.seekTo(time);
        }
    }


    @Override
    public void reset() {
        if( state >= STATE_INITED ){
            try {
                mMediaPlayer.reset();
                state = STATE_INITED;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void release() {
        if( state >= STATE_INITED ){
            try {
                mMediaPlayer.release();
                state = STATE_RELEASED;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        clearListener();
    }

    @Override
    public long getDuration() {
        // RELEASED (5) also passes this check; MediaPlayer then throws, and the catch makes the
        // method return 0.
        if (state >= STATE_PREPARED ) {
            try {
                return mMediaPlayer.getDuration();
            } catch (Exception e) {
            }
        }
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        if (state >= STATE_PREPARED ) {
            try {
                return mMediaPlayer.getCurrentPosition();
            } catch (Exception e) {
            }
        }
        return 0;
    }

    @Override
    public void setVolume(float left, float right) {
        // If MediaPlayer rejects the volume, or the player is not yet initialised, the values are
        // kept and applied in the prepared callback.
        if( state >= STATE_INITED ) {
            try {
                mMediaPlayer.setVolume(left, right);
            } catch (Exception e) {
                mLeftVolume = left;
                mRightVolume = right;
            }
        }else{
            mLeftVolume = left;
            mRightVolume = right;
        }
    }

    @Override
    public boolean isPlaying() {
        // STARTED, PAUSED and STOPED reach MediaPlayer here, which reports whether audio is
        // actually playing; a released player always gives false.
        if (state >= STATE_STARTED && state != STATE_RELEASED) {
            return mMediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public void setLooping(boolean looping) {
        mMediaPlayer.setLooping(looping);
    }

}
