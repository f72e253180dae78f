/*
 * Starts and cancels earphone firmware updates through one lazily created EarphoneOTAManager kept
 * in a static field. This lets cancelOTA reach the manager used by the most recent start.
 */
package com.tencent.xiaowei.virtualspeaker;

import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.earphone.EarPhoneCtrEngine;
import com.tencent.iot.earphone.spp.SppConnectManager;
import com.tencent.iot.log.XWLog;
import com.tencent.xiaowei.ota.EarphoneOTAManager;

public class VirSpeakerEarphoneOtaUtil {

    private static EarphoneOTAManager earphoneOTAManager;

    /**
     * Each start reinitialises the shared manager with the current SPP connection and ear slot and
     * replaces its result listener. It then starts the update from filePath, in that order.
     */
    public static void startEarphoneOTA(String filePath, int earSlot, EarphoneOTAManager.OtaResultListener otaResultListener) {
        SppConnectManager sppConnectManager = EarPhoneCtrEngine.getInstance(CommonApplication.application).getSppConnectManager();
        if (earphoneOTAManager == null) {
            earphoneOTAManager = new EarphoneOTAManager();
        }

        XWLog.d("VirSpeakerEarphoneOtaUtil", "startEarphoneOTA sppConnectManager: " + sppConnectManager.toString() + " ; earphoneOTAManager: " + earphoneOTAManager.toString() + " ; otaResultListener: " + otaResultListener.toString());

        earphoneOTAManager.init(sppConnectManager, earSlot);
        earphoneOTAManager.setOtaResultListener(otaResultListener);
        earphoneOTAManager.startOTA(filePath);
    }

    /**
     * Does nothing if no update was ever started.
     */
    public static void cancelOTA() {
        XWLog.d("VirSpeakerEarphoneOtaUtil", "cancelOTA");
        if (earphoneOTAManager != null) {
            earphoneOTAManager.cancelOTA();
        }
    }
}
