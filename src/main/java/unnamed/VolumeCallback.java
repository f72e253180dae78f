/*
 * One callback, handed a volume value as an int.
 */
package unnamed;

/** 音箱当前音量（0-100）回调。 */
public interface VolumeCallback {
    void onVolumeChanged(int volume);
}
