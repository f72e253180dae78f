package unnamed;

import com.tencent.device.appsdk.DeviceInfo;

import java.util.ArrayList;

/**
 * Screen told by DeviceAdminPresenter of admin unbinds, the admin sound devices and the env type.
 */
public interface DeviceAdminView {
    void onAdminUnBound();

    void onAdminDevicesChanged(ArrayList<DeviceInfo> adminDevices);

    void onEnvTypeChanged(int envType);
}
