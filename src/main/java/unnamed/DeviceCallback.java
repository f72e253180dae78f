package unnamed;

/**
 * Network change callbacks from DeviceManager, one per transition between none, mobile and Wi-Fi.
 */
public interface DeviceCallback {
    /** Mobile to Wi-Fi; the Wi-Fi name. */
    void onSuccess(String curNet);

    /** Mobile to none. */
    void onStart();

    /** None to Wi-Fi; the Wi-Fi name. */
    void onError(String preNet);

    /** None to mobile; the mobile network's name. */
    void onStartWithMessage(String curNet);

    /** Wi-Fi to mobile; the mobile network's name. */
    void onStopWithMessage(String errLog);

    /** Wi-Fi to none. */
    void onStop();
}
