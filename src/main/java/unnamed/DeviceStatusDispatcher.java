/*
 * Singleton that turns DeviceStatusManager's single status listener into a list of
 * DeviceStatusCallback subscribers, calling onStatusChanged on each of them for every forwarded
 * update.
 */
package unnamed;

import java.util.ArrayList;

public class DeviceStatusDispatcher {

    private ArrayList<DeviceStatusCallback> callbacks = new ArrayList<>();

    private static volatile DeviceStatusDispatcher instance;

    private DeviceStatusDispatcher() {
        // Field initializers, including statusListener below, run before this body, so a non-null
        // listener is installed here and replaces whatever listener the manager held.
        DeviceStatusManager.getInstance().setStatusListener(statusListener);
    }

    public static DeviceStatusDispatcher getInstance() {
        if (instance == null) {
            synchronized (DeviceStatusDispatcher.class) {
                if (instance == null) {
                    instance = new DeviceStatusDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Clears only the reference. The next getInstance builds a new dispatcher that installs its
     * own listener, and callbacks registered on the old one are not carried over.
     */
    public static void resetInstance() {
        instance = null;
    }

    public void addCallback(DeviceStatusCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(DeviceStatusCallback callback) {
        if (callbacks != null) {
            callbacks.remove(callback);
        }
    }

    private DeviceStatusListener statusListener = new DeviceStatusListener() {
        @Override
        public void onStatusUpdate() {
            if (callbacks.size() > 0) {
                for (DeviceStatusCallback callback : callbacks) {
                    callback.onStatusChanged();
                }
            }
        }
    };
}
