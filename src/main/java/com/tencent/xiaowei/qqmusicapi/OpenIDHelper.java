/*
 * Handles the crypto steps of the music app's OpenID authorization, all through RSAUtils and
 * Base64. getEncryptString builds the outgoing message. decryptQQMEncryptString and checkQMSign
 * handle the reply. Every method catches all exceptions, logs them and returns a failure value
 * instead of throwing.
 */
package com.tencent.xiaowei.qqmusicapi;

import android.util.Base64;

import com.tencent.device.QLog;

/**
 * 音乐AppOpenID授权的加解密：发给音乐App的内容用音乐App公钥加密，音乐App回来的内容用本应用私钥解密，
 * 回包签名用音乐App公钥校验。密钥在音乐App开放平台申请，由系统属性 "openid.key.<占位名>" 给出，未设置时为占位值
 */
public class OpenIDHelper {
    private static final String TAG = "OpenIDHelper";
    /** 本应用的RSA私钥(base64) */
    public static String APP_PRIVATE_KEY = System.getProperty("openid.key.YOUR_APP_PRIVATE_KEY", "YOUR_APP_PRIVATE_KEY");
    /** 音乐App的RSA公钥(base64) */
    public static String QQMUSIC_PUBLIC_KEY = System.getProperty("openid.key.YOUR_QQMUSIC_PUBLIC_KEY", "YOUR_QQMUSIC_PUBLIC_KEY");

    /**
     * 用本应用私钥对nonce签名后，连同nonce用音乐App公钥加密，返回base64
     */
    public static String getEncryptString(String nonce) {
        try {
            // The signature covers the UTF-8 bytes of the nonce only.
            String sign = RSAUtils.sign(nonce.getBytes("UTF-8"), APP_PRIVATE_KEY);
            // Builds the JSON object {"nonce": ..., "sign": ...} that is then encrypted.
            String content = "{\"nonce\":\"" + nonce + "\",\"sign\":\"" + sign + "\"}";
            byte[] encrypted = RSAUtils.encryptByPublicKey(content.getBytes("UTF-8"), QQMUSIC_PUBLIC_KEY);
            // NO_WRAP yields one base64 line with no newlines.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            // On any failure, including a bad key, the error is logged and "" is returned.
            QLog.e(TAG, "getEncryptString fail: " + e);
            return "";
        }
    }

    /**
     * @return 解密后的内容，失败为""
     */
    public static String decryptQQMEncryptString(String encryptString) {
        try {
            // The input is decoded from base64 before decryption with this app's private key.
            byte[] decrypted = RSAUtils.decryptByPrivateKey(Base64.decode(encryptString, Base64.NO_WRAP), APP_PRIVATE_KEY);
            return new String(decrypted, "UTF-8");
        } catch (Exception e) {
            QLog.e(TAG, "decryptQQMEncryptString fail: " + e);
            return "";
        }
    }

    public static boolean checkQMSign(String sign, String nonce) {
        try {
            // Checks that sign is the music app's signature over the UTF-8 bytes of the nonce.
            return RSAUtils.verify(nonce.getBytes("UTF-8"), QQMUSIC_PUBLIC_KEY, sign);
        } catch (Exception e) {
            QLog.e(TAG, "checkQMSign fail: " + e);
            // Any exception counts as a failed check.
            return false;
        }
    }
}
