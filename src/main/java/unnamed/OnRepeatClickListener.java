/*
 * Single-method listener that carries no arguments, only the fact of the click.
 */
package unnamed;

/** 播放列表弹窗里点击循环模式按钮。 */
public interface OnRepeatClickListener {
    void onRepeatClick();
}
