/*
 * Holds at most one listener and calls it on demand; a new setListener call replaces the old
 * listener, and notifyListener does nothing until one is set.
 */
package unnamed;

/**
 * din 变化时通知监听者
 */
public class DinChangeNotifier {

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile DinChangeNotifier instance;
    private DinChangeListener listener;

    public void setListener(DinChangeListener listener) {
        this.listener = listener;
    }

    private DinChangeNotifier() {
    }

    public static DinChangeNotifier getInstance() {
        if (instance == null) {
            synchronized (DinChangeNotifier.class) {

                if (instance == null) {
                    instance = new DinChangeNotifier();
                }
            }
        }
        return instance;
    }

    public interface DinChangeListener {
        void onDinChanged();
    }

    public void notifyListener() {
        if (listener != null) {
            listener.onDinChanged();
        }
    }

}
