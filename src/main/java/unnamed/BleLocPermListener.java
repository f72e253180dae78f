package unnamed;

/**
 * Told through BleLocPermPresenter when a BLE scan needs the location permission.
 */
public interface BleLocPermListener {
    default void onBleNeedLocPerm() {
    }
}
