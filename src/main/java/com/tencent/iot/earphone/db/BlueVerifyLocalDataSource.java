/*
 * Stores verification state per earphone in one private preferences file. A need-verify flag and a
 * signature with its limit flag are keyed by pid and MAC, and a license is keyed by serial number.
 * Writes use apply, so reads in this process see them at once while the disk write finishes in the
 * background.
 */
package com.tencent.iot.earphone.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.iot.earphone.EarPhoneCtrEngine;
import com.tencent.iot.earphone.verify.BlueVerifyHelper;

/**
 * 耳机验签相关的本地缓存：是否需要验签、虚拟音箱证书、服务端下发的sig
 */
public class BlueVerifyLocalDataSource {

    private SharedPreferences sp(Context context) {
        return context.getSharedPreferences("blue_verify", Context.MODE_PRIVATE);
    }

    /**
     * @return 0 本地记录为无需验签；1 需要（或无记录）
     */
    public int checkBlueNeedVerify(Context context, int pid, String mac) {
        // A missing key counts as needing verification. Example: pid 3 and mac "AB" read the key
        // need_3_AB.
        return sp(context).getBoolean("need_" + pid + "_" + mac, true) ? 1 : 0;
    }

    public void updateBlueNeedVerify(Context context, EarPhoneCtrEngine.EarPhoneInfoInBle info, boolean needVerify) {
        sp(context).edit().putBoolean("need_" + info.pidInBle + "_" + info.btMacAddrInBle, needVerify).apply();
    }

    public String getVirSpkLicense(Context context, String sn) {
        return sp(context).getString("lic_" + sn, "");
    }

    public void updateVirSpkLicense(Context context, String sn, String license) {
        sp(context).edit().putString("lic_" + sn, license).apply();
    }

    /**
     * @return 无记录时为null
     */
    public BlueVerifyHelper.SigInfo getBlueSig(Context context, int pid, String mac) {
        SharedPreferences sp = sp(context);
        String key = pid + "_" + mac;
        // Whether a record exists is decided by the sig key alone; a missing limit flag reads as
        // false.
        if (!sp.contains("sig_" + key)) {
            return null;
        }
        BlueVerifyHelper.SigInfo info = new BlueVerifyHelper.SigInfo();
        info.sig = sp.getString("sig_" + key, "");
        info.isBeyondLimit = sp.getBoolean("limit_" + key, false);
        return info;
    }

    public void updateBlueSig(Context context, int pid, String mac, BlueVerifyHelper.SigInfo sigInfo, boolean beyondLimit) {
        String key = pid + "_" + mac;
        // Both keys are put in one edit, so they are applied together.
        sp(context).edit().putString("sig_" + key, sigInfo.sig).putBoolean("limit_" + key, beyondLimit).apply();
    }
}
