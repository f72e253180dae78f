/*
 * Lazily created singleton keeping SoundChangeListener registrations; notifyListeners calls
 * onSoundChanged on each one in registration order.
 */
package unnamed;

import java.util.ArrayList;

public class SoundChangePresenter {
    private String TAG = "SoundChangePresenter";

    /**
     * removeListener removes only the first occurrence of a listener that was added more than
     * once.
     */
    private ArrayList<SoundChangeListener> listeners = new ArrayList<>();

    private static volatile SoundChangePresenter instance;

    private SoundChangePresenter() {
    }

    public static SoundChangePresenter getInstance() {
        if (instance == null) {
            synchronized (SoundChangePresenter.class) {
                if (instance == null) {
                    instance = new SoundChangePresenter();
                }
            }
        }
        return instance;
    }

    /**
     * Drops only the reference: the next getInstance returns a fresh, empty presenter, so
     * listeners registered on the old one are not called through the new one.
     */
    public static void resetInstance() {
        instance = null;
    }

    public void addListener(SoundChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SoundChangeListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void notifyListeners() {
        if (listeners.size() > 0) {
            for (SoundChangeListener listener : listeners) {
                listener.onSoundChanged();
            }
        }
    }
}
