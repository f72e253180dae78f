/*
 * Lazily created singleton holding RenewA2Listener registrations; notifyRenewA2 calls onRenewA2 on
 * each one in registration order.
 */
package unnamed;

import java.util.ArrayList;

public class RenewA2Presenter {

    private String TAG = "RenewA2Presenter";

    /**
     * Duplicates are kept, so a listener added twice is called twice, and removeListener removes
     * only its first occurrence.
     */
    private ArrayList<RenewA2Listener> listeners = new ArrayList<>();

    private static volatile RenewA2Presenter instance;

    private RenewA2Presenter() {
    }

    /**
     * Double-checked locking on the volatile field creates one instance even when first calls
     * race.
     */
    public static RenewA2Presenter getInstance() {
        if (instance == null) {
            synchronized (RenewA2Presenter.class) {
                if (instance == null) {
                    instance = new RenewA2Presenter();
                }
            }
        }
        return instance;
    }

    public void addListener(RenewA2Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(RenewA2Listener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void notifyRenewA2() {
        if (listeners.size() > 0) {
            for (RenewA2Listener listener : listeners) {
                listener.onRenewA2();
            }
        }
    }
}
