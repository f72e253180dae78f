package unnamed;

import com.tencent.iot.device.data.DeviceGroupModel;
import com.tencent.iot.device.data.DeviceModel;
import com.tencent.iot.device.data.SceneModel;

/**
 * Forwards device events to a single listener. Setting a new listener replaces the old one, and
 * events sent while no listener is set are dropped.
 */
public class DeviceEventDispatcher {
    private static DeviceEventDispatcher instance;

    private DeviceListener listener;

    private DeviceEventDispatcher() {
    }

    /**
     * Creates the shared instance lazily; the lock is taken only while it is still null.
     */
    public static DeviceEventDispatcher getInstance() {
        if (instance == null) {
            synchronized (DeviceEventDispatcher.class) {
                if (instance == null) {
                    instance = new DeviceEventDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Passing null stops all delivery.
     */
    public void setListener(DeviceListener listener) {
        this.listener = listener;
    }

    public void onMessage(String message) {
        if (listener != null) {
            listener.onMessage(message);
        }
    }

    public void onGroupAdded(DeviceGroupModel group) {
        if (listener != null) {
            listener.onGroupAdded(group);
        }
    }

    public void onGroupRemoved(DeviceGroupModel group) {
        if (listener != null) {
            listener.onGroupRemoved(group);
        }
    }

    public void onDeviceChanged(DeviceModel device) {
        if (listener != null) {
            listener.onDeviceChanged(device);
        }
    }

    public void onSceneChanged(SceneModel scene) {
        if (listener != null) {
            listener.onSceneChanged(scene);
        }
    }

    public interface DeviceListener {

        void onMessage(String message);

        void onGroupAdded(DeviceGroupModel group);

        void onGroupRemoved(DeviceGroupModel group);

        void onDeviceChanged(DeviceModel device);

        void onSceneChanged(SceneModel scene);

    }
}
