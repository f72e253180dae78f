/*
 * Process-wide registry that passes playback events on to every registered PlaybackListener. Its
 * single instance comes from a Singleton holder whose createInstance builds it. Each dispatch
 * method walks the listener list in registration order and calls the matching callback on each
 * entry.
 */
package unnamed;

import com.tencent.xiaowei.util.Singleton;

import java.util.ArrayList;

/**
 * 我们使用此类来统一播放器监听
 */
public class PlaybackListenerRegistry {

    /**
     * Listeners must not add or remove registrations from inside a callback, because the for-each
     * iterator over this ArrayList would then throw ConcurrentModificationException.
     */
    private ArrayList<PlaybackListener> listeners = new ArrayList<>();

    private static Singleton<PlaybackListenerRegistry> instanceHolder = new Singleton<PlaybackListenerRegistry>() {
        @Override
        public PlaybackListenerRegistry createInstance() {
            return new PlaybackListenerRegistry();
        }
    };

    private PlaybackListenerRegistry() {
    }

    public static PlaybackListenerRegistry getInstance() {
        return instanceHolder.getInstance();
    }

    /**
     * Adding the same listener twice makes it receive every dispatch twice.
     */
    public void addListener(PlaybackListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PlaybackListener listener) {
        // Removes only the first matching entry, so a listener added twice still gets one call per
        // dispatch.
        listeners.remove(listener);
    }

    public void dispatchPlayingChanged(boolean playing) {
        for (PlaybackListener listener: listeners) {
            listener.onPlayingChanged(playing);
        }
    }
    
    public void dispatchBusyChanged(boolean busy) {
        for (PlaybackListener listener: listeners) {
            listener.onBusyChanged(busy);
        }
    }
    
    public void dispatchShow() {
        for (PlaybackListener listener: listeners) {
            listener.onShow();
        }
    }
    
    public void dispatchHide() {
        for (PlaybackListener listener: listeners) {
            listener.onHide();
        }
    }

    public interface PlaybackListener {

        /**
         * 播放状态改变
         * @param playing 正在播放
         */
        void onPlayingChanged(boolean playing);

        /**
         * 正在忙
         * @param busy 正忙
         */
        void onBusyChanged(boolean busy);

        void onShow();
        void onHide();
    }
    
    
}
