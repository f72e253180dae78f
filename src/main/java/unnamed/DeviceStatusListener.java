package unnamed;

/**
 * DeviceStatusManager's single listener for successful "tds_DeviceStatusUpdate" broadcasts.
 */
public interface DeviceStatusListener {
    void onStatusUpdate();
}
