/*
 * Holds one binding record (bind id, device id, timestamp, bind key and type) and lets Android
 * carry it across a Parcel. writeToParcel and the Parcel constructor handle the fields in the same
 * order, and CREATOR rebuilds instances from that stream.
 */
package com.tencent.iot.model.binder;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * binder信息
 */
public class BinderInfo implements Parcelable {

    public long      bindId;

    public String    deviceId;

    public long      timestamp;

    public String    bindKey;

    public int       bindType;

    public BinderInfo() {
    }

    /**
     * bindKey stays null and bindType stays 0 with this constructor. Both are still written to the
     * parcel as null and 0.
     */
    public BinderInfo(long bindId, String deviceId, long timestamp) {
        this.bindId = bindId;
        this.deviceId = deviceId;
        this.timestamp = timestamp;
    }

    public BinderInfo(long bindId, String deviceId, long timestamp, String bindKey, int bindType) {
        this.bindId = bindId;
        this.deviceId = deviceId;
        this.timestamp = timestamp;
        this.bindKey = bindKey;
        this.bindType = bindType;
    }

    /**
     * The read order must match writeToParcel exactly: long, String, long, String, int. Reordering
     * one side alone shifts values into the wrong fields.
     */
    protected BinderInfo(Parcel in) {
        bindId = in.readLong();
        deviceId = in.readString();
        timestamp = in.readLong();
        bindKey = in.readString();
        bindType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.bindId);
        dest.writeString(this.deviceId);
        dest.writeLong(this.timestamp);
        dest.writeString(this.bindKey);
        dest.writeInt(this.bindType);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android finds this by the public static final name CREATOR. Both callbacks delegate to the
     * helper methods below.
     */
    public static final Creator<BinderInfo> CREATOR = new Creator<BinderInfo>() {

        @Override
        public BinderInfo createFromParcel(Parcel parcel) {
            return parseParcel(parcel);
        }

        @Override
        public BinderInfo[] newArray(int i) {
            return createArray(i);
        }

        public BinderInfo parseParcel(Parcel parcel) {
            return new BinderInfo(parcel);
        }

        public BinderInfo[] createArray(int i) {
            return new BinderInfo[i];
        }
    };
}
