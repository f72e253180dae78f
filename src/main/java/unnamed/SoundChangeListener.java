/*
 * Argument-free notification, so the newly current speaker is not passed along.
 */
package unnamed;

/** 当前音箱切换通知。 */
public interface SoundChangeListener {
    void onSoundChanged();
}
