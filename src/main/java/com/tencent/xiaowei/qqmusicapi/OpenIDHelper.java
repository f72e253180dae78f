package com.tencent.xiaowei.qqmusicapi;

import android.util.Base64;

import com.tencent.device.QLog;

/**
 * QQ音乐OpenID授权的加解密：发给QQ音乐的内容用QQ音乐公钥加密，QQ音乐回来的内容用本应用私钥解密，
 * 回包签名用QQ音乐公钥校验。密钥在QQ音乐开放平台申请后填入
 */
public class OpenIDHelper {
    private static final String TAG = "OpenIDHelper";
    /** 本应用的RSA私钥(base64) */
    public static String APP_PRIVATE_KEY = "YOUR_APP_PRIVATE_KEY";
    /** QQ音乐的RSA公钥(base64) */
    public static String QQMUSIC_PUBLIC_KEY = "YOUR_QQMUSIC_PUBLIC_KEY";

    /**
     * 用本应用私钥对nonce签名后，连同nonce用QQ音乐公钥加密，返回base64
     */
    public static String getEncryptString(String nonce) {
        try {
            String sign = RSAUtils.sign(nonce.getBytes("UTF-8"), APP_PRIVATE_KEY);
            String content = "{\"nonce\":\"" + nonce + "\",\"sign\":\"" + sign + "\"}";
            byte[] encrypted = RSAUtils.encryptByPublicKey(content.getBytes("UTF-8"), QQMUSIC_PUBLIC_KEY);
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            QLog.e(TAG, "getEncryptString fail: " + e);
            return "";
        }
    }

    /**
     * @return 解密后的内容，失败为""
     */
    public static String decryptQQMEncryptString(String encryptString) {
        try {
            byte[] decrypted = RSAUtils.decryptByPrivateKey(Base64.decode(encryptString, Base64.NO_WRAP), APP_PRIVATE_KEY);
            return new String(decrypted, "UTF-8");
        } catch (Exception e) {
            QLog.e(TAG, "decryptQQMEncryptString fail: " + e);
            return "";
        }
    }

    public static boolean checkQMSign(String sign, String nonce) {
        try {
            return RSAUtils.verify(nonce.getBytes("UTF-8"), QQMUSIC_PUBLIC_KEY, sign);
        } catch (Exception e) {
            QLog.e(TAG, "checkQMSign fail: " + e);
            return false;
        }
    }
}
