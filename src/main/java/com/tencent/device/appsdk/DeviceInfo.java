/*
 * Describes one connected device: platform and firmware version, network details, names, model,
 * serial number, product id and type, device id, admin flag, and online and user status. It can be
 * sent between components as a Parcelable or stored through Java serialization. The Parcel
 * constructor and writeToParcel must keep the same field order, and deepCopy builds an independent
 * instance holding the same values.
 */
package com.tencent.device.appsdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The Parcelable and Serializable forms are separate. Parcel layout is set by writeToParcel and
 * the Parcel constructor, while the Serializable form comes from the non-transient fields.
 */
public class DeviceInfo implements Parcelable, Serializable {
    public static final Parcelable.Creator<DeviceInfo> CREATOR = new Parcelable.Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel source) {
            return new DeviceInfo(source);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };
    /**
     * Fixing the id explicitly stops Java serialization from computing one from the class shape.
     * Adding fields therefore does not by itself make previously serialized data unreadable.
     */
    private static final long serialVersionUID = 1L;
    public String osPlatform;    // 设备所在平台
    public String osVersion;    // 设备固件版本
    public int netType;    // 网络连接类型
    public String netDetail;    // 连接的WiFi名(或有线MAC)
    public String netAddress;    // 设备内网IP地址
    public String netAPN;    // 设备网络类型
    public String name;    // 设备名称
    public String remark;    // 设备备注名
    public String type;    // 设备型号
    public String serialNum;    // 设备序列号
    public int productId;    // 设备产品ID
    public String appSecret;    // 设备appSecret
    public long din;    // 设备DIN
    public int isAdmin;    // 是否管理员
    /**
     * status and userStatus are declared as shorts but travel through the parcel as ints. The
     * reader narrows them back with a cast.
     */
    public short status;    // 是否设备在线
    public short userStatus;    // 用户状态
    public int productType; //设备品类
    public int productVer;//设备最小版本号
    public int SSOBid_Platform;
    public String SSOBid_Version;

    public DeviceInfo() {
    }

    /**
     * Reads the 20 fields in the order writeToParcel writes them. status and userStatus come last
     * in the parcel even though they are declared before productType.
     */
    protected DeviceInfo(Parcel source) {
        osPlatform = source.readString();
        osVersion = source.readString();
        netType = source.readInt();
        netDetail = source.readString();
        netAddress = source.readString();
        netAPN = source.readString();
        name = source.readString();
        remark = source.readString();
        type = source.readString();
        serialNum = source.readString();
        productId = source.readInt();
        appSecret = source.readString();
        din = source.readLong();
        isAdmin = source.readInt();
        // These fields come last in both directions. Appending new fields at the end of both
        // methods leaves the positions of the existing ones unchanged.
        this.productType = source.readInt();
        this.productVer = source.readInt();
        this.SSOBid_Platform = source.readInt();
        this.SSOBid_Version = source.readString();
        // The (short) cast keeps only the low 16 bits. A value written as 65537 comes back as 1.
        // Values within the short range survive unchanged.
        this.status = (short) source.readInt();
        this.userStatus = (short) source.readInt();
    }

    /**
     * Every one of the 20 fields is primitive or String. Since Strings are immutable, copying the
     * references still gives a copy that changes to one object cannot reach.
     */
    public DeviceInfo deepCopy() {
        DeviceInfo retInfo = new DeviceInfo();
        retInfo.osPlatform = this.osPlatform;
        retInfo.osVersion = this.osVersion;
        retInfo.netType = this.netType;
        retInfo.netDetail = this.netDetail;
        retInfo.netAddress = this.netAddress;
        retInfo.netAPN = this.netAPN;
        retInfo.name = this.name;
        retInfo.remark = this.remark;
        retInfo.type = this.type;
        retInfo.serialNum = this.serialNum;
        retInfo.productId = this.productId;
        retInfo.appSecret = this.appSecret;
        retInfo.din = this.din;
        retInfo.isAdmin = this.isAdmin;
        retInfo.status = this.status;
        retInfo.userStatus = this.userStatus;
        retInfo.productType = this.productType;
        retInfo.productVer = this.productVer;
        retInfo.SSOBid_Platform = this.SSOBid_Platform;
        retInfo.SSOBid_Version = this.SSOBid_Version;
        return retInfo;
    }

    @Override
    public String toString() {
        // Lists all 20 fields, quoting the string ones. A null string prints as 'null' inside the
        // quotes.
        return "DeviceInfo{" +
                "osPlatform='" + osPlatform + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", netType=" + netType +
                ", netDetail='" + netDetail + '\'' +
                ", netAddress='" + netAddress + '\'' +
                ", netAPN='" + netAPN + '\'' +
                ", name='" + name + '\'' +
                ", remark='" + remark + '\'' +
                ", type='" + type + '\'' +
                ", serialNum='" + serialNum + '\'' +
                ", productId=" + productId +
                ", appSecret='" + appSecret + '\'' +
                ", din=" + din +
                ", isAdmin=" + isAdmin +
                ", status=" + status +
                ", userStatus=" + userStatus +
                ", productType=" + productType +
                ", productVer=" + productVer +
                ", SSOBid_Platform=" + SSOBid_Platform +
                ", SSOBid_Version='" + SSOBid_Version + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout read by the Parcel constructor. Inserting a field
        // anywhere but the end of both methods misaligns every field after it.
        dest.writeString(this.osPlatform);
        dest.writeString(this.osVersion);
        dest.writeInt(this.netType);
        dest.writeString(this.netDetail);
        dest.writeString(this.netAddress);
        dest.writeString(this.netAPN);
        dest.writeString(this.name);
        dest.writeString(this.remark);
        dest.writeString(this.type);
        dest.writeString(this.serialNum);
        dest.writeInt(this.productId);
        dest.writeString(this.appSecret);
        dest.writeLong(this.din);
        dest.writeInt(this.isAdmin);
        dest.writeInt(this.productType);
        dest.writeInt(this.productVer);
        dest.writeInt(this.SSOBid_Platform);
        dest.writeString(this.SSOBid_Version);
        dest.writeInt(this.status);
        dest.writeInt(this.userStatus);
    }

}
