package unnamed;

/**
 * Told by DeviceEventManager when the bound device list changes.
 */
public interface DeviceChangeListener {
    void onDeviceChange(boolean hasSoundBox);
}
