package unnamed;

import com.tencent.bind.model.BindBaseModel;

/**
 * Bind flow events that BindPresenter2 hands to the bind screens (BindBaseActivity and its
 * subclasses).
 */
public interface BindStateListener {
    /** Device scan started. */
    void onBindConnecting();

    /** Device scan stopped. */
    void onDeviceScanParamFail();

    /** A tip to show: title, text, and whether it is a plain notice. */
    void onBindResult(String title, String msg, boolean success);

    /** Link step info: title, description, flag, image url, tip. */
    void onBindInfo(String title, String desc, int flag, String imgUrl, String tip);

    /** BLE link ended with result 1 (cancelled by the user). */
    void onBleCancelByUser();

    void gotoBindTimeoutOrFail(BindBaseModel.BindTimeOutOrFailType type);

    void gotoBindSucOrBySelf(BindBaseModel.BindSucOrBySelfType type);

    /** The product name was fetched. */
    void showKickOutDialog(String productName);

    /** The voice link starts. */
    void onBindSuccessPending();

    /** The voice link stops. */
    void onBindFinished();

    /** The next step is ready (opens the Bluetooth permission screen). */
    void startScaleDownAnimation();

    /** Back to the preparation screen. */
    void startScaleUpAnimation();

    /** Retry: back to the bind confirm screen. */
    void gotoBindConfirm();

    /** Use the AP link instead. */
    void onBindSearching();
}
