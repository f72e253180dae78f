/*
 * Lazily creates one shared notifier with a single listener slot. setListener replaces any earlier
 * listener, and notifyListener calls the current one on the caller's thread, doing nothing when
 * none is set.
 */
package unnamed;

public class ListenerNotifier {
    public interface Listener {
        void onNotify();
    }

    private static volatile ListenerNotifier instance;
    private Listener listener;

    private ListenerNotifier() {
    }

    public static ListenerNotifier getInstance() {
        if (instance == null) {
            synchronized (ListenerNotifier.class) {
                if (instance == null) {
                    instance = new ListenerNotifier();
                }
            }
        }
        return instance;
    }

    public void notifyListener() {
        if (listener != null) {
            listener.onNotify();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
