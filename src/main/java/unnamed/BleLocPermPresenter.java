/*
 * Lazily created singleton that relays a "needs location permission" event to the registered
 * BleLocPermListener objects through notifyNeedLocPerm.
 */
package unnamed;

import java.util.ArrayList;

public class BleLocPermPresenter {

    private String TAG = "BleNeedLocPermPresenter";

    private ArrayList<BleLocPermListener> listeners = new ArrayList<>();

    private static volatile BleLocPermPresenter instance;

    private BleLocPermPresenter() {
    }

    public static BleLocPermPresenter getInstance() {
        if (instance == null) {
            synchronized (BleLocPermPresenter.class) {
                if (instance == null) {
                    instance = new BleLocPermPresenter();
                }
            }
        }
        return instance;
    }

    public void addListener(BleLocPermListener listener) {
        listeners.add(listener);
    }

    public void removeListener(BleLocPermListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void notifyNeedLocPerm() {
        // Iterating over a copy lets a listener remove itself inside its callback. Listeners added
        // during the loop are first called on the next notification, and a listener added twice is
        // called twice.
        for (BleLocPermListener listener : new ArrayList<>(listeners)) {
            listener.onBleNeedLocPerm();
        }
    }
}
