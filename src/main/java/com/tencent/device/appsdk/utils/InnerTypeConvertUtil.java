/*
 * Converts between the public SDK data types and the native-layer data types through overloaded
 * static convert methods, one per direction and type. Each array overload allocates a same-length
 * array and converts every element with the single-item overload, so null elements stay null. A
 * null input always gives null.
 */
package com.tencent.device.appsdk.utils;

import android.text.TextUtils;

import com.tencent.device.JNICallCenter.DataPoint;
import com.tencent.device.appsdk.DeviceInfo;

public class InnerTypeConvertUtil {

    /**
     * Builds a native set-data-point record of string type. A null value on the caller's object is
     * first replaced with "" in place, so the input is modified.
     */
    public static DataPoint convert(com.tencent.device.appsdk.DataPoint dataPoint) {
        if(dataPoint == null) {
            return null;
        }
        if(dataPoint.value == null) {
            dataPoint.value = "";
        }
        return new DataPoint("set_data_point", dataPoint.id, "string", dataPoint.value);
    }

    public static DataPoint[] convert(com.tencent.device.appsdk.DataPoint[] dataPoints) {
        if(dataPoints == null) {
            return null;
        }
        // A null entry produces a null slot at the same index.
        DataPoint[] retDataPoints = new DataPoint[dataPoints.length];
        for(int i = 0; i < dataPoints.length; i++) {
            retDataPoints[i] = convert(dataPoints[i]);
        }
        return retDataPoints;
    }

    /**
     * Assigns the same 20 fields that the reverse overload copies back, so a new field must be
     * added to both. Object-typed fields end up referring to the same objects as the source.
     */
    public static DeviceInfo convert(com.tencent.device.datadef.DeviceInfo mDeviceInfo) {
        if(mDeviceInfo == null) {
            return null;
        }
        DeviceInfo mDeviceInfo1 = new DeviceInfo();
        mDeviceInfo1.osPlatform = mDeviceInfo.osPlatform;
        mDeviceInfo1.osVersion = mDeviceInfo.osVersion;
        mDeviceInfo1.netType = mDeviceInfo.netType;
        mDeviceInfo1.netDetail = mDeviceInfo.netDetail;
        mDeviceInfo1.netAddress = mDeviceInfo.netAddress;
        mDeviceInfo1.netAPN = mDeviceInfo.netAPN;
        mDeviceInfo1.name = mDeviceInfo.name;
        mDeviceInfo1.remark = mDeviceInfo.remark;
        mDeviceInfo1.type = mDeviceInfo.type;
        mDeviceInfo1.serialNum = mDeviceInfo.serialNum;
        mDeviceInfo1.productId = mDeviceInfo.productId;
        mDeviceInfo1.appSecret = mDeviceInfo.appSecret;
        mDeviceInfo1.din = mDeviceInfo.din;
        mDeviceInfo1.isAdmin = mDeviceInfo.isAdmin;
        mDeviceInfo1.status = mDeviceInfo.status;
        mDeviceInfo1.userStatus = mDeviceInfo.userStatus;
        mDeviceInfo1.productType = mDeviceInfo.productType;
        mDeviceInfo1.productVer = mDeviceInfo.productVer;
        mDeviceInfo1.SSOBid_Platform = mDeviceInfo.SSOBid_Platform;
        mDeviceInfo1.SSOBid_Version = mDeviceInfo.SSOBid_Version;
        return mDeviceInfo1;
    }

    public static DeviceInfo[] convert(com.tencent.device.datadef.DeviceInfo[] deviceInfos) {
        if(deviceInfos == null) {
            return null;
        }
        DeviceInfo[] retDeviceInfos = new DeviceInfo[deviceInfos.length];
        for(int i = 0; i < retDeviceInfos.length; i++) {
            retDeviceInfos[i] = convert(deviceInfos[i]);
        }
        return retDeviceInfos;
    }

    public static com.tencent.device.datadef.DeviceInfo convert(DeviceInfo mDeviceInfo) {
        if(mDeviceInfo == null) {
            return null;
        }

        com.tencent.device.datadef.DeviceInfo mDeviceInfo1 = new com.tencent.device.datadef.DeviceInfo();
        mDeviceInfo1.osPlatform = mDeviceInfo.osPlatform;
        mDeviceInfo1.osVersion = mDeviceInfo.osVersion;
        mDeviceInfo1.netType = mDeviceInfo.netType;
        mDeviceInfo1.netDetail = mDeviceInfo.netDetail;
        mDeviceInfo1.netAddress = mDeviceInfo.netAddress;
        mDeviceInfo1.netAPN = mDeviceInfo.netAPN;
        mDeviceInfo1.name = mDeviceInfo.name;
        mDeviceInfo1.remark = mDeviceInfo.remark;
        mDeviceInfo1.type = mDeviceInfo.type;
        mDeviceInfo1.serialNum = mDeviceInfo.serialNum;
        mDeviceInfo1.productId = mDeviceInfo.productId;
        mDeviceInfo1.appSecret = mDeviceInfo.appSecret;
        mDeviceInfo1.din = mDeviceInfo.din;
        mDeviceInfo1.isAdmin = mDeviceInfo.isAdmin;
        mDeviceInfo1.status = mDeviceInfo.status;
        mDeviceInfo1.userStatus = mDeviceInfo.userStatus;
        mDeviceInfo1.productType = mDeviceInfo.productType;
        mDeviceInfo1.productVer = mDeviceInfo.productVer;
        mDeviceInfo1.SSOBid_Platform = mDeviceInfo.SSOBid_Platform;
        mDeviceInfo1.SSOBid_Version = mDeviceInfo.SSOBid_Version;
        return mDeviceInfo1;
    }

    /**
     * seq stays 0 unless mSeq is non-empty and all digits, e.g. "42" gives 42, while "-1" or ""
     * give 0. A digit string beyond the int range passes the check but makes parseInt throw.
     */
    public static com.tencent.device.appsdk.DataPoint convert(com.tencent.device.JNICallCenter.DataPoint dataPoint) {
        if(dataPoint == null) {
            return null;
        }
        com.tencent.device.appsdk.DataPoint dataPoint1 = new com.tencent.device.appsdk.DataPoint();
        dataPoint1.id = dataPoint.mProperityId;
        dataPoint1.retCode = dataPoint.mRetCode;
        dataPoint1.value = dataPoint.mValue;

        dataPoint1.seq = 0;
        if(!TextUtils.isEmpty(dataPoint.mSeq) && TextUtils.isDigitsOnly(dataPoint.mSeq)) {
            dataPoint1.seq = Integer.parseInt(dataPoint.mSeq);
        }
        return dataPoint1;
    }

    public static com.tencent.device.appsdk.DataPoint[] convert(com.tencent.device.JNICallCenter.DataPoint[] dataPoints) {
        if(dataPoints == null) {
            return null;
        }
        com.tencent.device.appsdk.DataPoint[] dataPointArray = new com.tencent.device.appsdk.DataPoint[dataPoints.length];
        for(int i = 0; i < dataPoints.length; i++) {
            dataPointArray[i] = convert(dataPoints[i]);
        }
        return dataPointArray;
    }
}
