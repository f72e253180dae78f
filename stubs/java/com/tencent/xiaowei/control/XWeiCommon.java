// Stand-in for the voice SDK control layer's common tools (outside SDK): holds the volume listener
// that volume commands in responses are delivered to.
package com.tencent.xiaowei.control;

public class XWeiCommon {

    public interface OnVolumeChangeListener {
        void onSilence(boolean isSilence);

        void onChangeVolume(boolean isVolumeUp, double volume);
    }

    OnVolumeChangeListener volumeChangeListener;

    public void setOnVolumeChangeListener(OnVolumeChangeListener listener) {
        volumeChangeListener = listener;
    }
}
