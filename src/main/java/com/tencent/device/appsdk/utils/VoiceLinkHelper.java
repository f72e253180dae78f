/*
 * Plays Wi-Fi credentials as sound. startVoiceLink spawns a thread that picks the first usable
 * sample rate and asks the native engine to encode SSID, password, IP and port into 16-bit
 * samples. The thread writes those samples to an AudioTrack repeatedly, with one-second pauses.
 * stopAudioTrack clears the shared volatile flag, which ends the loop; the thread then stops and
 * releases the track. The static methods read audio state so callers can check that playback will
 * be heard.
 */
package com.tencent.device.appsdk.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.tencent.device.JNICallCenter.TencentIMEngine;
import com.tencent.mobileqq.utils.QLog;

public class VoiceLinkHelper {
    private final static String TAG = "VoiceLinkHelper";

    /**
     * Tried in this order; the first rate that yields a track wins.
     */
    private int[] mSampleRateInHz = new int[] { 48000, 44100, 16000, 8000 };

    private AudioTrack mAudioTrack;
    private int mBufferSize = 0;
    private volatile boolean mLoopPlay = false;

    public void startVoiceLink(final byte[] ssid, final byte[] pwd,
        final int localIp, final short port) {

        // Set before the thread starts, so a stopAudioTrack call made after this method returns
        // still ends playback.
        mLoopPlay = true;
        new Thread() {
            @Override
            public void run() {
                int sampleRateInHz = initAudioPlayer();
                if (mBufferSize <= 0) {
                    return;
                }

                // The halved minimum buffer becomes the number of samples per write, e.g. a
                // minimum of 3840 gives chunks of 1920.
                mBufferSize = (int) (mBufferSize / 2.0);
                short[] wav = TencentIMEngine.convertMsg2Voice(ssid, pwd, localIp, port,
                    sampleRateInHz);
                // The engine produced no samples, so the track is released without playing.
                if (wav == null || wav.length == 0) {
                    mAudioTrack.release();
                    return;
                }
                if (QLog.isColorLevel()) {
                    QLog.d(TAG, 2, "wav length=" + wav.length + ",bufferSize=" + mBufferSize
                            + ",sampleRate=" + sampleRateInHz);
                }

                try {
                    mAudioTrack.play();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    mAudioTrack.release();
                    return;
                }

                while (mLoopPlay) {
                    int i = 0;
                    // Writes full chunks, then the remainder: 5000 samples with chunks of 1920 are
                    // written as 1920, 1920 and 1160. Checking the flag here lets a stop take
                    // effect mid-pass.
                    while (i < wav.length && mLoopPlay) {
                        if (wav.length - i >= mBufferSize) {
                            mAudioTrack.write(wav, i, mBufferSize);
                            i += mBufferSize;
                        } else {
                            mAudioTrack.write(wav, i, wav.length - i);
                            i = wav.length;
                        }
                    }
                    try {
                        // Pauses one second between repetitions; an interrupt only cuts the pause
                        // short.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    mAudioTrack.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                mAudioTrack.release();
            }

        }.start();

    }

    /**
     * Returns the rate of the first track that could be created, with mBufferSize holding that
     * rate's minimum size; the track itself gets twice that size. If every rate fails, it returns
     * 0 and leaves mBufferSize at 0, which the caller checks.
     */
    private int initAudioPlayer() {
        for (int i = 0; i < mSampleRateInHz.length; i++) {
            mBufferSize = AudioTrack.getMinBufferSize(mSampleRateInHz[i], 4, 2);
            if (mBufferSize > 0) {
                try {
                    mAudioTrack = new AudioTrack(3, mSampleRateInHz[i], 4, 2, mBufferSize * 2, 1);
                    return mSampleRateInHz[i];
                } catch (IllegalArgumentException e) {
                    mBufferSize = 0;
                }
            } else {
                mBufferSize = 0;
            }
        }
        return 0;
    }

    public void stopAudioTrack() {
        mLoopPlay = false;
    }

    public static boolean isWiredHeadsetOn(Context ctx) {
        return ((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE))
                .isWiredHeadsetOn();
    }
    /**
     * Reads the music stream volume; the presenter treats 0 as needing a volume prompt.
     */
    public static int getStreamVolume(Context ctx) {
        return ((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE))
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        }
}
