// Stand-in for the voice SDK control layer's audio focus manager (outside SDK).
package com.tencent.xiaowei.control;

import android.content.Context;
import android.media.AudioManager;

public class XWeiAudioFocusManager {
    private static final XWeiAudioFocusManager instance = new XWeiAudioFocusManager();
    private AudioManager audioManager;

    public static XWeiAudioFocusManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }
}
