/*
 * Offers two ways to bind a virtual speaker identified by a product id and serial number. One
 * opens the device scan screen with both values as extras; the other binds in the background
 * through a bind presenter. Access goes through a lazily created singleton. The silent path
 * attaches a callback view before enabling auto bind and starting. On success it broadcasts a
 * fixed action, calls updateCurPlayDin with -1 and detaches the view.
 */
package com.tencent.xiaowei.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.bind.activity.DeviceScanActivity;
import com.tencent.device.QLog;
import com.tencent.device.appsdk.activites.BindMvpView;
import com.tencent.device.appsdk.presenter.BindPresenter;
import com.tencent.device.datadef.DeviceInfo;
import com.tencent.iot.base.CommonApplication;

import unnamed.CurPlayDinManager;
import unnamed.MusicUrlConstants;

public class VirSpeakerBindUtil {

    private String TAG = "VirSpeakerBindUtil";
    /**
     * volatile makes the double-checked lock in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile VirSpeakerBindUtil instance;
    private VirSpeakerBindUtil(){
    }
    public static VirSpeakerBindUtil getInstance() {
        // The outer check skips locking once the instance exists. The inner check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if(instance == null){
            synchronized (VirSpeakerBindUtil.class) {
                if(instance == null){
                    instance = new VirSpeakerBindUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 显式绑定虚拟设备
     */
    public void explictBindVirSpeaker(int productId, String sn){
        QLog.e(TAG, 2,
                "explictBindVirDevice 虚拟音箱sn: " + sn);
        Intent intent = new Intent(CommonApplication.application, DeviceScanActivity.class);
        // Required because the activity is started from the application context, which has no task
        // of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt(MusicUrlConstants.EXTRA_PRODUCT_TYPE, productId);
        // The serial number travels under the device-name extra key, next to the product id under
        // the product-type key.
        bundle.putString(MusicUrlConstants.EXTRA_DEVICE_NAME, sn);
        intent.putExtras(bundle);
        CommonApplication.getAppContext().startActivity(intent);
    }

    /**
     * 静默绑定虚拟设备
     */
    public void silentBindVirtSpeaker(int productId, String sn){
        final DeviceInfo inDevItem = new DeviceInfo();
        inDevItem.productId = productId;
        inDevItem.serialNum = sn;
        QLog.e(TAG, 2,
                "silentBindVirtualDevice 虚拟音箱sn: " + sn);
        final BindPresenter bindPresenter = new BindPresenter(inDevItem);
        // The anonymous view supplies the application context to the presenter and receives the
        // bind result. It is attached before auto bind is enabled and binding starts.
        bindPresenter.attachView(new BindMvpView() {
            @Override
            public Context getContext() {
                return CommonApplication.getAppContext();
            }

            @Override
            public void onBindFinish(int i, String s, long l) {
                QLog.e(TAG, 2, "onBindFinish: " + i);
                // Zero is the only result treated as success; on any other code the view stays
                // attached and nothing is broadcast.
                if (i == 0) {
                    QLog.e(TAG, 2, "silentBindVirtualDevice success ");
                    Intent intent = new Intent();
                    intent.setAction("action_bind_virtual_device_silent_bind_suc");
                    QLog.e(TAG, 2, "send broadcast virtual device bindsuc.");
                    CommonApplication.getAppContext().sendBroadcast(intent);
                    CurPlayDinManager.getInstance().updateCurPlayDin(-1L);
                    bindPresenter.detachView();
                }else{
                    QLog.e(TAG, 2, "silentBindVirtualDevice fail");
                }
            }
            @Override
            public void onNeedSetNetwork(int i) {

            }
            @Override
            public void onScanSuccess(int i) {

            }
        });

        bindPresenter.setAutoBind(true);
        bindPresenter.startBind(inDevItem, "");
    }
}
