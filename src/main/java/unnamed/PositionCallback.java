/*
 * Single-method callback that receives one int result code from a command.
 */
package unnamed;

/** 设置音量等命令的结果回调。 */
public interface PositionCallback {
    void onPosition(int result);
}
