/*
 * Single-method callback that receives the play mode as an int code.
 */
package unnamed;

/** 播放模式命令回调。 */
public interface PlayModeCallback {
    void onPlayMode(int mode);
}
