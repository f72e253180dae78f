/*
 * Device record (din, name, pid, icon URL, type) that Android can pass as a Parcel. writeToParcel
 * flattens the five public fields in a fixed order, and CREATOR rebuilds an instance through the
 * protected constructor, which reads them back in that same order.
 */
package com.tencent.iot.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 设备详细信息
 */
public class DeviceInfo implements Parcelable {
    public long din;
    public String name;
    public int pid;
    public String iconUrl;
    public int type;

    public DeviceInfo(){

    }

    /**
     * Order and types must match writeToParcel exactly, or every later field is misread.
     */
    protected DeviceInfo(Parcel in) {
        din = in.readLong();
        name = in.readString();
        pid = in.readInt();
        iconUrl = in.readString();
        type = in.readInt();
    }

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(din);
        dest.writeString(name);
        dest.writeInt(pid);
        dest.writeString(iconUrl);
        dest.writeInt(type);
    }

}
