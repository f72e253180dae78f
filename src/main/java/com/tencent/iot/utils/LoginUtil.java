/*
 * Stores one login account in a private SharedPreferences file and reads it back as an
 * AccountInfo. Reads never return null: missing keys give empty strings and zeros, so the account
 * is simply invalid. The A2 expiry is not stored; it is recomputed from the obtain time each time
 * an AccountInfo is built.
 */
package com.tencent.iot.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 登录帐号信息的本地存取
 */
public class LoginUtil {
    private static final String PREF_NAME = "login_account_info";
    /** A2 有效期：30天 */
    private static final long A2_VALID_TIME = 30L * 24 * 60 * 60 * 1000;

    public static class AccountInfo {
        public String mOpenID;
        public String mAccessToken;
        public long mExpiresIn;          // 过期时间点(ms)
        public String mRefeshAccessToken;
        public int mAccountType;         // 0 QQ, 1 微信
        public long a2ObtainTime;        // A2获取时间(ms)
        public long a2ExpiredTime;       // A2过期时间(ms)
        public String mUnionid;
        public long selfUin;

        public AccountInfo(String openId, String accessToken, long expiresIn, String refreshToken, int accountType,
                           long a2ObtainTime, String unionId, long selfUin) {
            this.mOpenID = openId;
            this.mAccessToken = accessToken;
            this.mExpiresIn = expiresIn;
            this.mRefeshAccessToken = refreshToken;
            this.mAccountType = accountType;
            this.a2ObtainTime = a2ObtainTime;
            // Derived on construction, e.g. an obtain time of 1,000 gives 2,592,001,000.
            // saveAccountInfo does not persist this field.
            this.a2ExpiredTime = a2ObtainTime + A2_VALID_TIME;
            this.mUnionid = unionId;
            this.selfUin = selfUin;
        }

        /**
         * Checks only openId and accessToken. Both must be non-null and non-empty; all other
         * fields are ignored.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(mOpenID) && !TextUtils.isEmpty(mAccessToken);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** 读取已保存的帐号，无帐号时返回无效的空帐号 */
    public static AccountInfo getAccountInfo(Context context) {
        SharedPreferences sp = prefs(context);
        // With nothing saved, this yields empty ids, account type 0, and an A2 expiry equal to
        // A2_VALID_TIME.
        return new AccountInfo(sp.getString("openId", ""), sp.getString("accessToken", ""),
                sp.getLong("expiresIn", 0), sp.getString("refreshToken", ""), sp.getInt("accountType", 0),
                sp.getLong("a2ObtainTime", 0), sp.getString("unionId", ""), sp.getLong("selfUin", 0));
    }

    /**
     * Same result as getAccountInfo.
     */
    public static AccountInfo loadAccountInfo(Context context) {
        return getAccountInfo(context);
    }

    /**
     * Same result as getAccountInfo.
     */
    public static AccountInfo getLoginInfo(Context context) {
        return getAccountInfo(context);
    }

    public static void saveAccountInfo(Context context, AccountInfo info) {
        // A null account is ignored and leaves stored values unchanged.
        if (info == null) {
            return;
        }
        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        prefs(context).edit().putString("openId", info.mOpenID).putString("accessToken", info.mAccessToken)
                .putLong("expiresIn", info.mExpiresIn).putString("refreshToken", info.mRefeshAccessToken)
                .putInt("accountType", info.mAccountType).putLong("a2ObtainTime", info.a2ObtainTime)
                .putString("unionId", info.mUnionid).putLong("selfUin", info.selfUin).apply();
    }

    public static void clearAccountInfo(Context context) {
        // Removes every key in this preferences file, so the next read gives an invalid empty
        // account.
        prefs(context).edit().clear().apply();
    }
}
