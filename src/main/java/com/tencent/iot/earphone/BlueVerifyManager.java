/*
 * Supplies an earphone's serial number, verification requirement, license and signature to
 * callers, trying local storage first and falling back to an HTTP request through RequestManager.
 * The serial number is cached in a private SharedPreferences file, while verification state,
 * license and signature are read through BlueVerifyLocalDataSource. Network results for the
 * serial, license and signature are written back there so later calls can be served without a
 * request. Results come back through the callback interfaces at the end, at once on a local hit
 * and from the network callback otherwise. Two static helpers encrypt and decrypt a signature with
 * AES/CBC, keyed by the license bytes and with an IV built from the product ID.
 */
package com.tencent.iot.earphone;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.iot.earphone.db.BlueVerifyLocalDataSource;
import com.tencent.iot.earphone.netmodule.NetRequstCallback;
import com.tencent.iot.earphone.netmodule.RequestManager;
import com.tencent.iot.earphone.utils.CryptUtil;
import com.tencent.iot.earphone.verify.BlueVerifyHelper;
import com.tencent.iot.log.XWLog;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Process-wide singleton: the Context passed to the first getInstance call is the one every later
 * caller uses.
 */
public class BlueVerifyManager {

    private Context context;

    private BlueVerifyLocalDataSource verifyLocalDataSource;

    private String TAG = "VeriManager";

    /**
     * volatile so a thread passing the unsynchronized check sees a fully constructed instance,
     * which double-checked locking needs.
     */
    private static volatile BlueVerifyManager mInstance;

    private BlueVerifyManager(Context context) {
        this.context = context;
        verifyLocalDataSource =  new BlueVerifyLocalDataSource();
    }

    /**
     * The outer check skips locking once the instance exists, and the inner check stops two racing
     * threads from both constructing one. Later calls ignore their context argument.
     */
    public static BlueVerifyManager getInstance(Context context) {

        if (null == mInstance) {
            synchronized (BlueVerifyManager.class) {
                if (null == mInstance) {
                    mInstance = new BlueVerifyManager(context);
                }
            }
        }

        return mInstance;
    }

    /**
     * A non-empty cached serial is returned synchronously. Otherwise the server is asked, and on
     * result code 0 whatever BlueVerifyHelper.getSn parsed is stored and returned. On a nonzero
     * code the callback gets an empty string and nothing is stored, so the next call asks the
     * server again.
     */
    public void getSn(int productId, final QuerySnCallback callback) {
        final SharedPreferences sp = context.getSharedPreferences("SN_PRE", Context.MODE_PRIVATE);
        String sn = sp.getString("sn", "");
        XWLog.d(TAG, "getSn sn: " + sn);
        if (!TextUtils.isEmpty(sn)) {
            callback.onQuerySn(sn);
        } else {
            RequestManager.getInstance().sendRequest("https://iot-service.example/cgi-bin/app/get_device_sn",
                    BlueVerifyHelper.buildSn(productId), true, new NetRequstCallback() {
                @Override
                public void onCallback(int code, String response) {
                    if (code == 0) {
                        String sn = BlueVerifyHelper.getSn(response);
                        // commit() writes synchronously on the thread running the network
                        // callback, so the value is persisted before the caller is told.
                        sp.edit().putString("sn", sn).commit();
                        callback.onQuerySn(sn);
                    } else {
                        XWLog.d(TAG, "query sn fail");
                        callback.onQuerySn("");
                    }

                }
            });
        }

    }

    /**
     * 查询是否需要验证
     * @param productId 产品ID
     * @param devMac 耳机mac地址
     * @param callback 回调
     */
    public void queryEarInfo(int productId, String devMac, @NonNull NeedVeriCallback callback) {
        // A result of 0 from the local check means no verification is needed and the answer is
        // given without any request. Every other value defers to the server.
        int retVal = verifyLocalDataSource.checkBlueNeedVerify(context, productId, devMac);
        BlueVerifyHelper.NeedVerifyInfo needVerifyInfo = new BlueVerifyHelper.NeedVerifyInfo();
        if (retVal == 0) {
            needVerifyInfo.isNeedVerify = false;
            callback.onQueryEarInfo(needVerifyInfo);
        } else {
            getVerifyFromNet(productId, devMac, callback);
        }
    }

    /**
     * The server's answer is passed on but not stored, so each queryEarInfo call that misses
     * locally repeats this request.
     */
    private void getVerifyFromNet(final int productId, final String devMac, final NeedVeriCallback callback) {
        RequestManager.getInstance().sendRequest("https://iot-service.example/cgi-bin/app/query_device_bluetooth_info",
                BlueVerifyHelper.blueInfopostData(productId), true, new NetRequstCallback() {
            @Override
            public void onCallback(int code, String response) {
                BlueVerifyHelper.NeedVerifyInfo needVerifyInfo = new BlueVerifyHelper.NeedVerifyInfo();
                if (code == 0) {
                    XWLog.e(TAG, "net queryEarInfo onSuc response: " + response);
                    BlueVerifyHelper.isNeedVerify(response, needVerifyInfo);
                    callback.onQueryEarInfo(needVerifyInfo);
                } else {
                    // Only code is set on transport failure; isNeedVerify keeps whatever default
                    // NeedVerifyInfo gives it.
                    needVerifyInfo.code = BlueVerifyHelper.CgiRspCode.ERR_NET_FAIL;
                    XWLog.e(TAG, "net queryEarInfo onRetryFail");
                    callback.onQueryEarInfo(needVerifyInfo);
                }
            }
        });
    }

    /**
     * 获取证书
     * @param sn sn号
     * @param callback 回调
     */
    public void queryLicense(String sn, @NonNull GetLicenseCallback callback) {
        String license = verifyLocalDataSource.getVirSpkLicense(context, sn);
        // TextUtils.isEmpty treats null and "" alike, so either one triggers the network fetch.
        if (!TextUtils.isEmpty(license)) {
            callback.onLicense(license);
        } else {
            XWLog.e(TAG, "db queryLicense onNoData");
            //没有数据
            getLicenceFromNet(sn, callback);
        }
    }

    private void getLicenceFromNet(final String sn, final GetLicenseCallback callback) {
        RequestManager.getInstance().sendRequest("https://iot-service.example/cgi-bin/app/get_device_license", BlueVerifyHelper.virSpkLicensepostData(sn),
        true, new NetRequstCallback() {
            @Override
            public void onCallback(int code, String response) {
                if (code == 0) {
                    XWLog.e(TAG, "net queryLicense onSuc");
                    BlueVerifyHelper.LicenseInfo licenseInfo = new BlueVerifyHelper.LicenseInfo();
                    BlueVerifyHelper.getLicense(response, licenseInfo);
                    // Only a SUC answer is cached. The callback still receives licenseInfo.license
                    // for any other code, which is whatever getLicense left in it.
                    if (licenseInfo.code == BlueVerifyHelper.CgiRspCode.SUC) {
                        verifyLocalDataSource.updateVirSpkLicense(context, sn, licenseInfo.license);
                    }
                    callback.onLicense(licenseInfo.license);
                } else {
                    XWLog.e(TAG, "net queryLicense onRetryFail");
                    // Transport failure reports an empty license, the same value that makes
                    // queryLicense go to the network.
                    callback.onLicense("");
                }
            }
        });
    }

    /**
     * 获取手机和耳机的sig
     * @param productId 产品ID
     * @param devMac 耳机mac
     * @param callback 回调
     */
    public void querySig(int productId, String devMac, @NonNull GetSigCallback callback) {
        BlueVerifyHelper.SigInfo sigInfo = verifyLocalDataSource.getBlueSig(context, productId, devMac);
        if (null == sigInfo) {
            XWLog.e(TAG, "db querySig onNoData");
            //没有数据
            querySigFromNet(productId, devMac, callback);
        } else {
            // A stored over-limit flag is answered locally with ERR_MORE_THAN_100 and an empty
            // sig, so no request is sent while that row stays stored.
            if (sigInfo.isBeyondLimit) {
                sigInfo.code = BlueVerifyHelper.CgiRspCode.ERR_MORE_THAN_100;
                sigInfo.sig = "";
                callback.onGetSig(sigInfo);
            } else if (!TextUtils.isEmpty(sigInfo.sig)) {
                sigInfo.isBeyondLimit = false;
                callback.onGetSig(sigInfo);
            } else {
                // A row with neither the limit flag nor a sig is handled as if nothing were
                // stored.
                querySigFromNet(productId, devMac, callback);
            }
        }
    }

    private void querySigFromNet(final int productId, final String devMac, final GetSigCallback callback) {

        // Uses the sendRequest overload without the boolean argument that the other three requests
        // pass as true.
        RequestManager.getInstance().sendRequest("https://iot-service.example/cgi-bin/app/query_device_bluetooth_sig",
                BlueVerifyHelper.blueSigpostData( context, productId, devMac), new NetRequstCallback() {
            @Override
            public void onCallback(int code, String response) {
                if (code == 0) {
                    XWLog.e(TAG, "net querySig onSuc");
                    BlueVerifyHelper.SigInfo sigInfo = new BlueVerifyHelper.SigInfo();
                    BlueVerifyHelper.getSig(response, sigInfo);
                    // Both success and an over-limit answer are cached, the latter with
                    // isBeyondLimit so querySig can answer it locally next time. Other codes are
                    // passed on uncached.
                    if (sigInfo.code == BlueVerifyHelper.CgiRspCode.SUC || sigInfo.code == BlueVerifyHelper.CgiRspCode.ERR_MORE_THAN_100) {
                        verifyLocalDataSource.updateBlueSig(context, productId, devMac, sigInfo, sigInfo.isBeyondLimit);
                    }
                    callback.onGetSig(sigInfo);
                } else {
                    XWLog.e(TAG, "net querySig onRetryFail");
                    BlueVerifyHelper.SigInfo sigInfo = new BlueVerifyHelper.SigInfo();
                    // Network failure produces a fresh SigInfo with ERR_NET_FAIL, an empty sig and
                    // no limit flag, and nothing is cached.
                    sigInfo.code = BlueVerifyHelper.CgiRspCode.ERR_NET_FAIL;
                    sigInfo.sig = "";
                    sigInfo.isBeyondLimit = false;
                    callback.onGetSig(sigInfo);
                }
            }
        });
    }

    /**
     * 以license为key、product_id填充iv，对sig做AES加密，返回十六进制字符串
     */
    public static String aesSigEncryptForEarDev(int product_id, String sig, String license) {

        try {
            // The IV is 16 bytes of 0x30 with the decimal text of product_id copied over the
            // start. For example, 1234 gives the four digit bytes followed by twelve 0x30 bytes.
            // An int prints as at most 11 characters, so the copy fits.
            byte[] iv = new byte[16];
            Arrays.fill(iv, (byte) 0x30);
            byte[] byte_product_id = String.valueOf(product_id).getBytes();
            System.arraycopy(byte_product_id, 0, iv, 0, byte_product_id.length);
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            // The license bytes are the raw AES key, so the license must encode to 16, 24 or 32
            // bytes. Any other length raises InvalidKeyException, which makes this method return
            // null.
            byte[] skeySpec = license.getBytes();
            SecretKeySpec secretKeySpec = new SecretKeySpec(skeySpec, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivSpec);
            // PKCS7 padding pads to the next 16-byte block, adding a full block when the length is
            // already a multiple. For example, a 20-byte sig gives 32 bytes of ciphertext.
            byte[] encrypted = cipher.doFinal(sig.getBytes());
            return CryptUtil.bytesToHex(encrypted);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }

        // Each checked crypto failure is printed and ends here as null. Runtime exceptions, such
        // as a null sig or license, still propagate.
        return null;
    }

    /**
     * Inverse of aesSigEncryptForEarDev, with the same key and IV derivation, so the same
     * product_id and license round-trip a sig. Unlike the encrypt side, it throws the crypto
     * exceptions instead of returning null. A wrong license or altered hex text usually surfaces
     * as BadPaddingException.
     */
    public static String aesSigDecryptForEarDev(int product_id, String encrypted, String license) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] encryptedByteArray = CryptUtil.hexStringToByteArray(encrypted);
        byte[] iv = new byte[16];
        Arrays.fill(iv, (byte) 0x30);
        byte[] byte_product_id = String.valueOf(product_id).getBytes();
        System.arraycopy(byte_product_id, 0, iv, 0, byte_product_id.length);
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        byte[] skeySpec = license.getBytes();
        SecretKeySpec secretKeySpec = new SecretKeySpec(skeySpec, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivSpec);
        byte[] original = cipher.doFinal(encryptedByteArray);
        return new String(original);
    }

    public interface NeedVeriCallback {
        void onQueryEarInfo(BlueVerifyHelper.NeedVerifyInfo info);
    }

    public interface GetSigCallback {
        void onGetSig(BlueVerifyHelper.SigInfo info);
    }

    /**
     * Receives an empty string when the license could not be fetched.
     */
    public interface GetLicenseCallback {
        void onLicense(String license);
    }

    /**
     * Receives an empty string when the serial number could not be fetched.
     */
    public interface QuerySnCallback {
        void onQuerySn(String sn);
    }
}
