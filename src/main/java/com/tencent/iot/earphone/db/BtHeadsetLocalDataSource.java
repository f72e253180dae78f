/*
 * Records earphones that have been seen in a private preferences file, as a pid_<mac> integer
 * entry and a company_<mac> string entry, and rebuilds the mac-to-pid map from the pid entries.
 */
package com.tencent.iot.earphone.db;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 连接过的耳机：蓝牙mac(无冒号) -> pid
 */
public class BtHeadsetLocalDataSource {

    private SharedPreferences sp(Context context) {
        return context.getSharedPreferences("bt_headset", Context.MODE_PRIVATE);
    }

    public HashMap<String, Integer> getAddress(Context context) {
        HashMap<String, Integer> result = new HashMap<>();
        for (Map.Entry<String, ?> entry : sp(context).getAll().entrySet()) {
            // Company entries are skipped both by their prefix and by their String values.
            // Example: key pid_AB12 with value 7 yields AB12 -> 7.
            if (entry.getKey().startsWith("pid_") && entry.getValue() instanceof Integer) {
                result.put(entry.getKey().substring(4), (Integer) entry.getValue());
            }
        }
        return result;
    }

    public void addNewAddress(Context context, String mac, String companyId, int pid) {
        sp(context).edit().putInt("pid_" + mac, pid).putString("company_" + mac, companyId).apply();
    }
}
