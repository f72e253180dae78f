/*
 * Static entry points that forward to DeviceManager. The four state queries call
 * DeviceManager.ensureInitialized before reading. init and registerCallback forward their
 * arguments without that call.
 */
package unnamed;

import android.content.Context;

/**
 * 暴露全局调用接口
 */
public class DeviceFacade {

    public static void init(Context context, DeviceCallback callback) {
        DeviceManager.init(context, callback);
    }

    public static boolean isEnabled() {
        DeviceManager.ensureInitialized();
        return DeviceManager.isEnabled();
    }

    public static boolean isConnected() {
        DeviceManager.ensureInitialized();
        return DeviceManager.isConnected();
    }

    public static int getState() {
        DeviceManager.ensureInitialized();
        return DeviceManager.getState();
    }

    public static boolean isReady() {
        DeviceManager.ensureInitialized();
        return DeviceManager.isReady();
    }

    public static boolean registerCallback(DeviceCallback callback) {
        return DeviceManager.registerCallback(callback);
    }
}
