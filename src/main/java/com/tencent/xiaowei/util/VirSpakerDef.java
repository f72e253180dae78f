/*
 * Holds shared string keys and actions for virtual-speaker broadcasts and extras, plus integer
 * connection states and volume message names. Its one method sends an app-wide broadcast tagged
 * with this app's package name.
 */
package com.tencent.xiaowei.util;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.device.QLog;
import com.tencent.iot.base.CommonApplication;

public class VirSpakerDef {
    private static final String TAG = "VirSpakerDef";
    public static final String BT_STATUS = "bt_status";
    public static final String BT_STATUE_CHANGE_ACTION = "bt_status_change_action";
    public static final String BLE_STATUS = "ble_status";
    public static final String BLE_STATUE_CHANGE_ACTION = "ble_status_change_action";

    public static final String ACTION_VIR_SPK_ONLINE = "act_vir_spk_online";
    public static final String ACTION_VIR_SPK_BINDED = "act_vir_spk_binded";
    public static final String ACTION_VIR_SPK_SN = "act_vir_spk_sn";
    public static final String ACTION_VIR_SPK_SILENT_BIND = "act_vir_spk_silent_bind";

    public final static String VIR_SERVICE_START = "virtual_service_start";
    public final static String VIR_SN = "vir_sn";
    public final static String VIR_DIN = "vir_din";
    public final static String VIR_LICENCE = "vir_licence";

    public static final String VIR_SPK_ONLINE_STAT = "vir_spk_online_stat";
    public static final String VIR_SPK_BIND_STAT = "vir_spk_bind_stat";
    /**
     * Four integer states numbered 0 to 3; unlike the string keys, these fields are not final.
     */
    public static int EARSTAT_NONE = 0;
    public static int EARSTAT_DISCONNED = 1;
    public static int EARSTAT_CONNING = 2;
    public static int EARSTAT_CONNED = 3;


    /**
     * Message type names for getting, returning and setting volume, kept alongside the broadcast
     * keys.
     */
    public static final String AIC2CBusiness_GetVolume = "ai.internal.xiaowei.GetVolumeMsg";
    public static final String AIC2CBusiness_ReturnVolume = "ai.internal.xiaowei.Cur100VolMsg";
    public static final String AIC2CBusiness_SetVolume = "ai.internal.xiaowei.SetVolumeMsg";

    /**
     * Builds an intent for the given action and first stores this app's package name under the
     * packageName extra. It then merges the optional bundle, so a packageName key inside the
     * bundle replaces the value set first. A null bundle sends only the action and package name.
     */
    public static void VirSpeakerSendBroadcast(String action, Bundle bundle) {
        Intent intent = new Intent(action);
        intent.putExtra("packageName", CommonApplication.application.getPackageName());
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        CommonApplication.application.sendBroadcast(intent);
        QLog.e(TAG, "sendBroadcast " + action);
    }
}
