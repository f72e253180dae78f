package unnamed;

/**
 * Device scan events from BindBaseModel.startDeviceScan.
 */
public interface DeviceScanListener {
    void onScanStart();

    /** The scan's parameters were missing or wrong; the scan stops. */
    void onDeviceScanParamFail();

    /** The scanned product id is not supported. */
    void onScanPidInvalid();
}
