/*
 * Product description that travels between Android components as a Parcelable. writeToParcel
 * writes the fields in a fixed order, and the Parcel constructor reads them back in exactly that
 * order. CREATOR hands that constructor to the framework for both single instances and arrays.
 * Adding, removing or reordering a field in one method but not the other shifts every later read
 * and corrupts the object.
 */
package com.tencent.device.datadef;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 产品信息，由 native 层按字段名填写。
 * linkType: 1 声波, 2 AP, 4 BLE; bindType 8/9 表示支持声波配网。
 */
public class ProductInfo implements Parcelable {
    public int productId;
    public String deviceName;
    public String deviceIconUrl;
    public int linkType;
    public int bindType;
    public int qqcallType;
    public int ctlType;
    public String ctlUrl;
    public boolean isSupportQQMsgProxy;
    public boolean isSupportBle;
    public String bleAppName;
    public String bleAppAndroid;
    public boolean bleHasApp;
    public boolean bleEnableShortcut;
    public int[] bleShortcutOpt;

    public ProductInfo() {
    }

    /**
     * Must mirror writeToParcel field for field; for example, swapping linkType and bindType here
     * would silently exchange their values.
     */
    protected ProductInfo(Parcel in) {
        productId = in.readInt();
        deviceName = in.readString();
        deviceIconUrl = in.readString();
        linkType = in.readInt();
        bindType = in.readInt();
        qqcallType = in.readInt();
        ctlType = in.readInt();
        ctlUrl = in.readString();
        // Booleans travel as ints, so any nonzero value reads back as true.
        isSupportQQMsgProxy = in.readInt() != 0;
        isSupportBle = in.readInt() != 0;
        bleAppName = in.readString();
        bleAppAndroid = in.readString();
        bleHasApp = in.readInt() != 0;
        bleEnableShortcut = in.readInt() != 0;
        // Reads the array written by writeIntArray, which also carries a null array through as
        // null.
        bleShortcutOpt = in.createIntArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(productId);
        dest.writeString(deviceName);
        dest.writeString(deviceIconUrl);
        dest.writeInt(linkType);
        dest.writeInt(bindType);
        dest.writeInt(qqcallType);
        dest.writeInt(ctlType);
        dest.writeString(ctlUrl);
        // Booleans are written as 1 or 0 to match the int reads in the constructor.
        dest.writeInt(isSupportQQMsgProxy ? 1 : 0);
        dest.writeInt(isSupportBle ? 1 : 0);
        dest.writeString(bleAppName);
        dest.writeString(bleAppAndroid);
        dest.writeInt(bleHasApp ? 1 : 0);
        dest.writeInt(bleEnableShortcut ? 1 : 0);
        dest.writeIntArray(bleShortcutOpt);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Static factory that the Parcelable mechanism looks up by name to rebuild instances and
     * arrays.
     */
    public static final Creator<ProductInfo> CREATOR = new Creator<ProductInfo>() {
        @Override
        public ProductInfo createFromParcel(Parcel in) {
            return new ProductInfo(in);
        }

        @Override
        public ProductInfo[] newArray(int size) {
            return new ProductInfo[size];
        }
    };
}
