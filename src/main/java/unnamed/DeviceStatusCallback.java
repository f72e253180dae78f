package unnamed;

/**
 * Told by DeviceStatusDispatcher when a device's status was updated.
 */
public interface DeviceStatusCallback {
    void onStatusChanged();
}
