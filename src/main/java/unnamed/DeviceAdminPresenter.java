/*
 * Bridges the device SDK to a DeviceAdminView. register stores the view and subscribes two SDK
 * listeners, and unregister clears the view and removes them. Device-list pushes are filtered down
 * to devices where the user is admin, with empty names filled from product info, and the result is
 * handed to the view on the main thread. Environment queries and changes report back the same way,
 * through mainHandler, and only on error code 0. Each delivery checks the view for null, so
 * results that arrive after unregister are dropped.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.device.JNICallCenter.TencentIMEngine;
import com.tencent.device.QLog;
import com.tencent.device.appsdk.DeviceInfo;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.device.datadef.ProductInfo;

import java.util.ArrayList;

public class DeviceAdminPresenter {
    private DeviceAdminView view;
    private String logTag = "OtherPresenter";

    /**
     * Unlike the other callbacks here, this one calls the view directly instead of posting to the
     * main thread, and it ignores din, type and errorMsg.
     */
    private TDAppsdk.IAdminUnBindListener adminUnBindListener = new TDAppsdk.IAdminUnBindListener() {
        @Override
        public void onAdminUnBind(long din, int type, String errorMsg) {
            if (null != view){
                view.onAdminUnBound();
            }
        }
    };
    private TDAppsdk.IDeviceListListener deviceListListener = new TDAppsdk.IDeviceListListener() {
        @Override
        public void onServerChange(DeviceInfo[] deviceInfos) {
            // Built fresh for each push and captured by the Runnable, so the view receives this
            // list and not the SDK array. A null array yields an empty list, and the view is still
            // notified.
            final ArrayList<DeviceInfo> adminDevices = new ArrayList<>();
            if((deviceInfos != null) && (deviceInfos.length >= 0)){
                for(int i = 0; i < deviceInfos.length; i++){
                    // Only entries with isAdmin equal to 1 are kept; flags 1, 0, 1 keep the first
                    // and third devices.
                    if(deviceInfos[i].isAdmin == 1){
                        ProductInfo productInfo = TDAppsdk.getProductInfo(deviceInfos[i].productId);
                        // The SDK's own entry is edited: an empty name is replaced with the
                        // product's deviceName when product info exists, and otherwise stays
                        // empty.
                        if( (productInfo != null) && TextUtils.isEmpty(deviceInfos[i].name)){
                            deviceInfos[i].name = productInfo.deviceName;
                        }
                        adminDevices.add(deviceInfos[i]);
                    }
                }
            }

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != view){
                        view.onAdminDevicesChanged(adminDevices);
                    }
                }
            });
        }

        @Override
        public void onNfcChange(DeviceInfo[] deviceInfos) {

        }
    };

    /**
     * The view is stored before subscribing, so a push that arrives straight away already finds
     * it.
     */
    public void register(DeviceAdminView mPresenter) {
        view = mPresenter;
        TDAppsdk.registerDeviceListChange(deviceListListener);
        TDAppsdk.registerAdminUnBindChange(adminUnBindListener);
    }

    public void unregister() {
        view = null;
        TDAppsdk.unRegisterDeviceListChange(deviceListListener);
        TDAppsdk.unRegisterAdminUnBindChange(adminUnBindListener);
    }

    public void updateServerDeviceList() {
        QLog.i(logTag, 2, "updateServerDeviceList");
        TencentIMEngine.updateServerDeviceList();
    }

    /**
     * Built on the main looper, so posted Runnables run on the UI thread. The listener fields
     * above use it only when they are invoked, after construction, so declaring it after them
     * works.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());


    public void fetchCurEnvType() {
        TDAppsdk.queryAppCurEnvType(new TDAppsdk.IQueryAppCurEnvTypeCallback() {
            @Override
            public void onResult(int errorCode, final int env) {
                // A non-zero error code is dropped without a view call, so the view keeps showing
                // its previous environment.
                if (errorCode == 0){
                    QLog.e(logTag, 2, "fetchCurEnvType res: " + errorCode + ", env: " +env);


                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != view) {
                                view.onEnvTypeChanged(env);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * On success the view is given the requested envType, not a value read back from the SDK.
     */
    public void setCurEnvType(final int envType) {
        TDAppsdk.setAppEnv(envType, new TDAppsdk.ISetAppEnvCallback() {
            @Override
            public void onResult(int errorCode) {
                if (errorCode == 0){
                    QLog.e(logTag, 2, "setCurEnvType res: " + errorCode + ", env: " + envType);

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != view) {
                                view.onEnvTypeChanged(envType);
                            }
                        }
                    });
                }
            }
        });
    }
}
