package unnamed;

/**
 * Result of SmartHomeModel.discoverDevices: 0 on success, else the error code.
 */
public interface DiscoveryCallback {
    void onDiscovered(int errorCode);
}
