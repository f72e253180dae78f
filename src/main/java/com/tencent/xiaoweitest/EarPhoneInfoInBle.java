/*
 * Holds the basic information of a Bluetooth LE earphone in Parcelable form so it can be passed
 * between Android components. It is filled either by copying from the engine's own
 * EarPhoneInfoInBle or by reading back a Parcel written by writeToParcel.
 */
package com.tencent.xiaoweitest;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.iot.earphone.EarPhoneCtrEngine;

/**
 * 蓝牙耳机设备的基本信息
 */
public class EarPhoneInfoInBle implements Parcelable {
    public String btMacAddr = "";
    public int pid = 0;
    public int companyId = 0;
    public boolean verifyEnabled = false;
    public String name;
    public String company;
    public String model;
    public String desc;
    public String icon;
    public String deviceVersion;
    public int supportKeyFunction;
    public int keyFunction;

    public EarPhoneInfoInBle() {

    }

    /**
     * A null source leaves the defaults: empty btMacAddr, zero pid and companyId, verifyEnabled
     * false, null strings and zero key values.
     */
    public EarPhoneInfoInBle(EarPhoneCtrEngine.EarPhoneInfoInBle obj) {
        if (obj == null) {
            return;
        }
        btMacAddr = obj.btMacAddrInBle;
        pid = obj.pidInBle;
        companyId = obj.companyIdInBle;
        verifyEnabled = obj.enableVerify;
        name = obj.name;
        model = obj.model;
        desc = obj.desc;
        icon = obj.icon;
        company = obj.company;
        deviceVersion = obj.deviceVersion;
        supportKeyFunction = obj.supportKeyFunction;
        keyFunction = obj.keyFunction;
    }

    /**
     * Reads in exactly the order writeToParcel writes, with model before company unlike the field
     * declarations; changing this sequence, writeToParcel or readFromParcel without the other two
     * shifts every later value.
     */
    protected EarPhoneInfoInBle(Parcel in) {
        btMacAddr = in.readString();
        pid = in.readInt();
        companyId = in.readInt();
        // The boolean travels as one byte, 1 for true and 0 for false.
        verifyEnabled = in.readByte() != 0;
        name = in.readString();
        model = in.readString();
        desc = in.readString();
        icon = in.readString();
        company = in.readString();
        deviceVersion = in.readString();
        supportKeyFunction = in.readInt();
        keyFunction = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(btMacAddr);
        dest.writeInt(pid);
        dest.writeInt(companyId);
        dest.writeByte((byte) (verifyEnabled ? 1 : 0));
        dest.writeString(name);
        dest.writeString(model);
        dest.writeString(desc);
        dest.writeString(icon);
        dest.writeString(company);
        dest.writeString(deviceVersion);
        dest.writeInt(supportKeyFunction);
        dest.writeInt(keyFunction);
    }

    public static final Creator<EarPhoneInfoInBle> CREATOR = new Creator<EarPhoneInfoInBle>() {
        @Override
        public EarPhoneInfoInBle createFromParcel(Parcel in) {
            return new EarPhoneInfoInBle(in);
        }

        @Override
        public EarPhoneInfoInBle[] newArray(int size) {
            return new EarPhoneInfoInBle[size];
        }
    };

    /**
     * Refills an existing instance from a Parcel in the same sequence as the Parcel constructor.
     */
    public void readFromParcel(Parcel source) {
        btMacAddr = source.readString();
        pid = source.readInt();
        companyId = source.readInt();
        verifyEnabled = source.readByte() != 0;
        name = source.readString();
        model = source.readString();
        desc = source.readString();
        icon = source.readString();
        company = source.readString();
        deviceVersion = source.readString();
        supportKeyFunction = source.readInt();
        keyFunction = source.readInt();
    }

    @Override
    public String toString() {
        // Joins pid, name and model with bars; a default instance prints 0|null|null.
        return pid + "|" + name + "|" + model;
    }
}
