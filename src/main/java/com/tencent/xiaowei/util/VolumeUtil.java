/*
 * Reads and sets the music stream volume as a share of its maximum. Setting works either
 * absolutely or relative to the current level, clamps the result to the valid range and shows the
 * system volume UI.
 */
package com.tencent.xiaowei.util;

import android.media.AudioManager;

import com.tencent.device.QLog;

public class VolumeUtil {
    private static String TAG = "VolumeUtil";

    public static void setVolume(AudioManager audioManager, boolean isRel, float percent){
        audioManager.getMode();

        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Exactly 1 or -1 becomes 0.1 or -0.1, keeping the sign. Any other value of magnitude 1 or
        // more is read as a percentage (50 → 0.5); smaller values are taken as a fraction already.
        if ((percent == 1.0f) || (percent == -1.0f)) {
            percent = percent * 0.1f;
        } else if (!(percent < 1.0f) || !(percent > -1.0f)) {
            percent /= 100.0f;
        }
        int newVolume;
        if(isRel){
            // Relative example: with max 15, current 6 and percent 0.2, the result is (int)(6 +
            // 3.0) = 9. A percent of -1 becomes -0.1, giving (int)(6 - 1.5) = 4, because the cast
            // truncates toward zero.
            newVolume = (int)(current + max * percent);
        }else{
            // Absolute example: percent 50 becomes 0.5, and with max 15 that gives (int)7.5 = 7.
            newVolume = (int)(max * percent);
        }
        // Clamps to 0..max, since a relative step or a large percentage can fall below zero or
        // overshoot the maximum.
        newVolume = newVolume < 0 ? 0 : newVolume;
        newVolume = newVolume > max ? max : newVolume;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume,
                AudioManager.FLAG_SHOW_UI);

        QLog.d(TAG, "setVolume old: " + current + ", new: " + newVolume);
    }

    //获取音量比例，为百分比
    public static int getVolume(AudioManager audioManager){
        audioManager.getMode();
        int mMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int mVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Example: volume 7 of max 15 gives (int)46.67 = 46, with the fraction truncated.
        int vol = (int) (100f*mVolume / mMax);
        QLog.d(TAG, "getVolume current: " + mVolume +
                ", max: " + mMax
                + ", vol: " + vol);
        return vol;
    }
}
