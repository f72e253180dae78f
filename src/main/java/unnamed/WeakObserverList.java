package unnamed;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class WeakObserverList<T> {
    private final ConcurrentLinkedQueue<WeakReference<T>> listeners = new ConcurrentLinkedQueue<>();

    /**
     * Adds an observer to the list of observers notified upon connection changes.
     */
    public void add(T observer) {
        if (observer == null)
            return;
        synchronized (listeners) {
            // Makes sure we don't register the same instance twice.
            boolean found = false;
            Iterator<WeakReference<T>> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                T itObserver = iterator.next().get();
                if (itObserver == null) {
                    iterator.remove();
                } else if (itObserver == observer) {
                    found = true;
                }
            }
            if (!found) {
                WeakReference<T> instance = new WeakReference<>(observer);
                listeners.add(instance);
            }
        }
    }

    /**
     * Removes an observer from the list of observers.
     */
    public void remove(T observer) {
        if (observer == null)
            return;
        synchronized (listeners) {
            Iterator<WeakReference<T>> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().get() == observer) {
                    iterator.remove();
                    return;
                }
            }
        }
    }

    /**
     * 通知观察者
     *
     * @param notifier
     */
    public void notifyListeners(Notifier<T> notifier) {
        ConcurrentLinkedQueue<WeakReference<T>> copiedList = null;
        synchronized (listeners) {
            if (listeners.size() > 0)
                copiedList = new ConcurrentLinkedQueue<>(listeners);
        }

        if (copiedList != null) {
            // We don't remove invalid references here for performance reasons. It will be
            // removed in a next call to add.
            for (WeakReference<T> reference : copiedList) {
                T listener = reference.get();
                if (listener != null) {
                    try {
                        notifier.onNotify(listener);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 通知者
     *
     * @param <T>
     */
    public interface Notifier<T> {
        void onNotify(T listener);
    }
}
