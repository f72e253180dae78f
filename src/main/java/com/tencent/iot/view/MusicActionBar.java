/*
 * A music-page title bar that adds nothing to CustomActionBar except its own listener type, which
 * extends the parent's device-selection listener.
 */
package com.tencent.iot.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 音乐播放页标题栏，可选择播放设备
 */
public class MusicActionBar extends CustomActionBar {
    public interface OnDeviceSelectedListener extends CustomActionBar.OnDeviceSelectedListener {
    }

    public MusicActionBar(Context context) {
        super(context);
    }

    public MusicActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
