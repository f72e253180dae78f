/*
 * Provides a per-install device identifier, cached in memory and in private preferences, along
 * with screen-metric helpers.
 */
package com.tencent.iot.earphone.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;

import java.util.UUID;

public class DeviceUtil {

    /**
     * Once either method sets it, later calls return it without touching preferences.
     */
    private static String deviceGuid;

    /**
     * 手机唯一id：优先用设置的设备标识的md5，否则生成一个并保存
     */
    public static synchronized String genDeviceGuid(Context context) {
        if (!TextUtils.isEmpty(deviceGuid)) {
            return deviceGuid;
        }
        // A null context gives an empty string and caches nothing.
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences("device_guid", Context.MODE_PRIVATE);
        deviceGuid = sp.getString("guid", "");
        if (TextUtils.isEmpty(deviceGuid)) {
            // The id is generated once and saved with apply(), so later launches read it back from
            // preferences.
            deviceGuid = MD5Utils.getMD5(UUID.randomUUID().toString());
            sp.edit().putString("guid", deviceGuid).apply();
        }
        return deviceGuid;
    }

    public static synchronized void setDeviceGuid(String imei) {
        if (!TextUtils.isEmpty(imei)) {
            // Replaces only the in-memory value; the stored id in preferences stays the same. An
            // empty argument is ignored.
            deviceGuid = MD5Utils.getMD5(imei);
        }
    }

    public static int dipToPixels(Context context, float dip) {
        // Rounds to the nearest pixel: 10 dip at density 2.75 gives 27.5 + 0.5, so 28 px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * @return first为屏幕高，second为屏幕宽
     */
    public static Pair<Integer, Integer> getDeviceScale(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Pair<>(dm.heightPixels, dm.widthPixels);
    }
}
