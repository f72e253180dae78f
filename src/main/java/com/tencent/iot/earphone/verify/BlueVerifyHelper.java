/*
 * Builds the form bodies for three signed server requests and one unsigned serial-number request,
 * and parses the matching JSON replies into small result holders. Each signed body is a single
 * "data=" field holding JSON with the current time in seconds and an MD5 from MD5Tool over pid
 * (and serial number, for the license) and that time. Each reply parser reads a numeric "code"
 * and, on success, fields from the nested "info" object, mapping known codes to CgiRspCode.
 * Callers pass in a holder and read its fields after the call, so one holder can be reused across
 * calls.
 */
package com.tencent.iot.earphone.verify;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.iot.earphone.utils.DeviceUtil;
import com.tencent.iot.earphone.utils.IpUtils;
import com.tencent.iot.log.XWLog;
import com.tencent.iot.md5.MD5Tool;

import org.json.JSONException;
import org.json.JSONObject;

public class BlueVerifyHelper {

    private static String TAG = "BlueVerifyHelper";

    /**
     * Result of isNeedVerify; isNeedVerify starts true and stays true unless a successful reply
     * says otherwise, and the device fields stay null unless that reply carries an info object.
     */
    public static class NeedVerifyInfo {
        public CgiRspCode code = CgiRspCode.SUC;
        public boolean isNeedVerify = true;
        public String deviceName;
        public String deviceMode;
        public String deviceDesc;
        public String deviceIcon;
        public String deviceCompany;
    }

    /**
     * Result of getSig; isBeyondLimit is set true only together with ERR_MORE_THAN_100.
     */
    public static class SigInfo {
        public CgiRspCode code = CgiRspCode.SUC;
        public String sig = "";
        public boolean isBeyondLimit = false;
    }

    /**
     * Result of getLicense; unlike the other holders, code starts as null.
     */
    public static class LicenseInfo {
        public CgiRspCode code;
        public String license;
    }

    /**
     * Values of the reply's "code" field; ERR_NET_FAIL is negative and none of the parsers below
     * assign it.
     */
    public enum CgiRspCode {
        /**
         * 请求成功
         */
        SUC(0),
        ERR_DEFAULT(0x1001),
        /**
         * 获取签名的次数超过100次
         */
        ERR_MORE_THAN_100(0x1003),
        /**
         * md5校验错误
         */
        ERR_MD5(0x1004),
        /**
         * 时间戳校验错误
         */
        ERR_TIME(0x1005),
        /**
         * 网络错误
         */
        ERR_NET_FAIL(-1001);

        private int value;

        CgiRspCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * blueinfo请求参数
     */
    public static String blueInfopostData(int pid) {
        String resultStr = "";

        // Seconds since the epoch, truncated to int; the same value goes into both the hash and
        // the "time" field so the two match.
        int time = (int) (System.currentTimeMillis() / 1000);
        String md5result = MD5Tool.getBlueInfoPostMd5(pid, time);

        try {
            JSONObject json = new JSONObject();
            json.put("pid", pid);
            json.put("time", time);
            json.put("md5", md5result);
            resultStr = "data=" + json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XWLog.d(TAG, "blueInfopostData  " + ",md5result: " + md5result + ", json: " + resultStr);
        return resultStr;
    }

    /**
     * blueSig请求参数
     */
    public static String blueSigpostData(Context context, int pid, String mac) {
        String resultStr = "";
        int time = (int) (System.currentTimeMillis() / 1000);
        // Reuses the blue-info hash over pid and time only, so mac and phoneid are not covered by
        // the md5.
        String md5result = MD5Tool.getBlueInfoPostMd5(pid, time);
        try {
            JSONObject json = new JSONObject();
            json.put("pid", pid);
            // The MAC is lowercased before IpUtils.reverseStr, so the sent value does not depend
            // on the caller's letter case; a null mac throws NullPointerException here, outside
            // the JSONException catch.
            json.put("mac", IpUtils.reverseStr(mac.toLowerCase()));
            json.put("phoneid", DeviceUtil.genDeviceGuid(context));//获取手机唯一id
            json.put("time", time);
            json.put("md5", md5result);
            resultStr = "data=" + json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XWLog.d(TAG, "blueSigpostData " + ",md5result: " + md5result + ", json: " + resultStr);
        return resultStr;
    }

    /**
     * 申请许可证请求参数
     */
    public static String virSpkLicensepostData(String sn) {
        String resultStr = "";
        int time = (int) (System.currentTimeMillis() / 1000);
        // Fixed pid used for every license request whatever the caller; the same constant feeds
        // both the hash and the "pid" field.
        int licensePid = 2100000206;
        String md5result = MD5Tool.getLicensePostMd5(licensePid, sn, time);

        try {
            JSONObject json = new JSONObject();
            json.put("pid", licensePid);
            json.put("sn", sn);
            json.put("time", time);
            json.put("md5", md5result);
            resultStr = "data=" + json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XWLog.d(TAG, "virSpkLicensepostData  " + ",md5result: " + md5result + ", json: " + resultStr);

        return resultStr;
    }

    /**
     * 获取sn请求参数
     */
    public static String buildSn(int pid) {
        // No time or md5 here, only the pid: for pid 5 the result is data={"pid":5}.
        String resultStr = "";
        try {
            JSONObject json = new JSONObject();
            json.put("pid", pid);
            resultStr = "data=" + json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultStr;
    }

    /**
     * Returns info.sn when code is 0, otherwise an empty string; unparsable input or a missing
     * info object also yields an empty string.
     */
    public static String getSn(String rsp) {
        XWLog.d(TAG, "getSn rsp: " + rsp);
        String sn = "";

        try {
            JSONObject json = new JSONObject(rsp);
            // optInt gives 0 when "code" is absent, so a reply without it is handled as success.
            int code = json.optInt("code");
            if (code == 0) {
                JSONObject json2 = json.optJSONObject("info");
                if (json2 != null) {
                    sn = json2.optString("sn", "");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sn;
    }

    /**
     * 根据第一次的返回结果判断是否需要验证签名
     */
    public static void isNeedVerify(String rsp, NeedVerifyInfo info) {

        // 仅以cgi返回的值来决定是否需要验签，cgi出错时默认进行验签
        info.isNeedVerify = true;

        // A null or empty reply leaves info.code as it was before the call and isNeedVerify true.
        try {
            if (!TextUtils.isEmpty(rsp)) {
                JSONObject json = new JSONObject(rsp);
                int code = json.optInt("code");
                XWLog.d(TAG, "isNeedVerify  res: " + json.toString());

                if (code == CgiRspCode.SUC.getValue()) {
                    info.code = CgiRspCode.SUC;
                    JSONObject json2 = json.optJSONObject("info");
                    if (json2 != null) {
                        // Only an explicit 1 keeps verification on; 0, a missing key or any other
                        // number turns it off. Example:
                        // {"code":0,"info":{"enableBluetoothVerify":1}} keeps it on,
                        // {"code":0,"info":{}} turns it off.
                        info.isNeedVerify = (json2.optInt("enableBluetoothVerify") == 1);
                        // 机型相关信息
                        info.deviceName = json2.optString("name");
                        info.deviceMode = json2.optString("model");
                        info.deviceDesc = json2.optString("desc");
                        info.deviceIcon = json2.optString("icon");
                        info.deviceCompany = json2.optString("company");
                    }
                } else if (code == CgiRspCode.ERR_MD5.getValue()) {
                    info.code = CgiRspCode.ERR_MD5;
                } else if (code == CgiRspCode.ERR_TIME.getValue()) {
                    info.code = CgiRspCode.ERR_TIME;
                } else {
                    // Every other code, including ERR_MORE_THAN_100, is reported as ERR_DEFAULT
                    // for this request.
                    info.code = CgiRspCode.ERR_DEFAULT;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        XWLog.d(TAG, "isNeedVerify :" + info.isNeedVerify + ", code: " + info.code.getValue());
    }


    /**
     * 获取签名
     */
    public static void getSig(String rsp, SigInfo sigInfo) {
        // Cleared first so an empty, failed or unparsable reply never leaves a signature from an
        // earlier call; code is not reset and keeps its old value on empty input.
        sigInfo.sig = "";
        sigInfo.isBeyondLimit = false;

        try {
            if (!TextUtils.isEmpty(rsp)) {
                JSONObject json = new JSONObject(rsp);
                int code = json.optInt("code");
                XWLog.d(TAG, "getSig  res: " + json.toString());

                if (code == CgiRspCode.SUC.getValue()) {
                    sigInfo.code = CgiRspCode.SUC;
                    JSONObject json2 = json.optJSONObject("info");
                    if (json2 != null) {
                        // The signature is lowercased; an info object without "sig" gives an empty
                        // string.
                        sigInfo.sig = json2.optString("sig").toLowerCase();
                    }
                } else if (code == CgiRspCode.ERR_MD5.getValue()) {
                    sigInfo.code = CgiRspCode.ERR_MD5;
                } else if (code == CgiRspCode.ERR_TIME.getValue()) {
                    sigInfo.code = CgiRspCode.ERR_TIME;
                } else if (code == CgiRspCode.ERR_MORE_THAN_100.getValue()) {
                    sigInfo.code = CgiRspCode.ERR_MORE_THAN_100;
                    // Only this branch sets the over-limit flag.
                    sigInfo.isBeyondLimit = true;

                } else {
                    sigInfo.code = CgiRspCode.ERR_DEFAULT;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XWLog.d(TAG, "getSig :" + sigInfo.sig + ", code: " + sigInfo.code.getValue());

    }


    /**
     * 获取许可证
     */
    public static void getLicense(String rsp, LicenseInfo licenseInfo) {
        // Cleared first for the same reason; code is assigned only for success, ERR_MD5 or
        // ERR_TIME and otherwise keeps whatever it held.
        licenseInfo.license = "";

        try {
            if (!TextUtils.isEmpty(rsp)) {
                JSONObject json = new JSONObject(rsp);
                int code = json.optInt("code");
                XWLog.d(TAG, "getLicense  res: " + json.toString());

                if (code == CgiRspCode.SUC.getValue()) {
                    licenseInfo.code = CgiRspCode.SUC;
                    JSONObject json2 = json.optJSONObject("info");
                    if (json2 != null) {
                        licenseInfo.license = json2.optString("license");
                    }
                } else if (code == CgiRspCode.ERR_MD5.getValue()) {
                    licenseInfo.code = CgiRspCode.ERR_MD5;
                } else if (code == CgiRspCode.ERR_TIME.getValue()) {
                    licenseInfo.code = CgiRspCode.ERR_TIME;

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XWLog.d(TAG, "getLicense :" + licenseInfo.license + ", code: " + licenseInfo.code.getValue());
    }
}
