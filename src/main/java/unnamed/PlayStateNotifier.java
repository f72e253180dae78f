/*
 * Lazily created singleton that holds at most one StateListener; notifyState passes forceShow to
 * it and does nothing when no listener is set.
 */
package unnamed;

/**
 * 播放状态通知者
 */
public class PlayStateNotifier {

    public static PlayStateNotifier instance;

    private StateListener listener;

    private PlayStateNotifier() {
    }

    public static PlayStateNotifier getInstance() {
        if (null == instance) {
            instance = new PlayStateNotifier();
        }
        return instance;
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    public void notifyState(boolean forceShow) {
        if (null != listener) {
            listener.onStateChanged(forceShow);
        }
    }

    public interface StateListener {
        /**
         * 状态改变
         */
        void onStateChanged(boolean forceShow);
    }

}
