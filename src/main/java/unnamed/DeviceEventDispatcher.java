/*
 * Process-wide relay that hands device-group, device and scene events to a single DeviceListener.
 * By default the listener writes each event into the SmartHomeModel singleton. setListener
 * replaces that listener outright, so the previous one stops receiving events, and null makes
 * every event a no-op. The instance is created lazily with double-checked locking on a volatile
 * field.
 */
package unnamed;

import com.tencent.iot.device.data.DeviceGroupModel;
import com.tencent.iot.device.data.DeviceModel;
import com.tencent.iot.device.data.SceneModel;

public class DeviceEventDispatcher {
    private static volatile DeviceEventDispatcher instance;

    /**
     * Holds one listener at a time; there is no list of subscribers.
     */
    private DeviceListener listener;

    /**
     * SmartHomeModel keeps the smart-home lists, so it is the listener until another is set.
     */
    private DeviceEventDispatcher() {
        listener = new DeviceListener() {
            @Override
            public void onGroupRemoved(String groupId) {
                SmartHomeModel.getInstance().removeDeviceGroup(groupId);
            }

            @Override
            public void onGroupAdded(DeviceGroupModel group) {
                SmartHomeModel.getInstance().addDeviceGroup(group);
            }

            @Override
            public void onGroupUpdated(DeviceGroupModel group) {
                SmartHomeModel.getInstance().updateDeviceGroup(group);
            }

            @Override
            public void onDeviceChanged(DeviceModel device) {
                SmartHomeModel.getInstance().updateDevice(device);
            }

            @Override
            public void onSceneChanged(SceneModel scene) {
                SmartHomeModel.getInstance().updateScene(scene);
            }
        };
    }

    /**
     * The volatile field lets the unlocked first check see a fully built instance; the second
     * check inside the lock stops two threads that both saw null from creating two dispatchers.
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
     * Replaces the SmartHomeModel forwarding; passing null makes every on* method below skip its
     * call.
     */
    public void setListener(DeviceListener listener) {
        this.listener = listener;
    }

    /**
     * Each on* method follows this pattern: forward to the current listener if one is set,
     * otherwise drop the event.
     */
    public void onGroupRemoved(String groupId) {
        if (listener != null) {
            listener.onGroupRemoved(groupId);
        }
    }

    public void onGroupAdded(DeviceGroupModel group) {
        if (listener != null) {
            listener.onGroupAdded(group);
        }
    }

    public void onGroupUpdated(DeviceGroupModel group) {
        if (listener != null) {
            listener.onGroupUpdated(group);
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

    /**
     * Callbacks the dispatcher forwards to, one per event kind.
     */
    public interface DeviceListener {

        void onGroupRemoved(String groupId);

        void onGroupAdded(DeviceGroupModel group);

        void onGroupUpdated(DeviceGroupModel group);

        void onDeviceChanged(DeviceModel device);

        void onSceneChanged(SceneModel scene);

    }
}
