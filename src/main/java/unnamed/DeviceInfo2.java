/*
 * Exposes static copies of the device's brand, model, OS release, manufacturer, device name and
 * SDK level, read from Build when the class loads.
 */
package unnamed;

import android.os.Build;

public class DeviceInfo2 {
    public static final String brand = Build.BRAND;
    public static final String model = Build.MODEL;
    public static final String osVersion = Build.VERSION.RELEASE;
    public static final String manufacturer = Build.MANUFACTURER;
    public static final String device = Build.DEVICE;
    public static final int sdkVersion = Build.VERSION.SDK_INT;

}
