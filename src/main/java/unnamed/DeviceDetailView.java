package unnamed;

import com.tencent.iot.device.data.DeviceModel;
import com.tencent.iot.device.data.SceneModel;

/**
 * Smart-home device/scene detail screen driven by DeviceDetailPresenter.
 */
public interface DeviceDetailView {
    void onDeviceUpdated(DeviceModel device);

    void onSceneUpdated(SceneModel scene);

    /** The rename failed; the name tried and the server's code. */
    void onUpdateFailed(String name, int code);
}
