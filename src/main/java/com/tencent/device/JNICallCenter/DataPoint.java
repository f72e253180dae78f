/*
 * Value object passed through Parcels. The Parcel constructor reads the fields in exactly the
 * order writeToParcel writes them, and CREATOR rebuilds instances from a Parcel.
 */
package com.tencent.device.JNICallCenter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * native 层收发的数据点，字段名由 native 按名字读写。
 */
public class DataPoint implements Parcelable {
    /**
     * Public fields reached by name from native code, so renaming or retyping any of them breaks
     * that access.
     */
    public String mApiName;
    public long mDin;
    public int mProperityId;
    public String mValueType;
    public String mValue;
    public int mSendUinType;
    public int mRetCode;
    public String mSeq;

    public DataPoint() {
    }

    /**
     * Sets only the four given fields; din, send type, return code and sequence keep their
     * defaults of 0 or null.
     */
    public DataPoint(String apiName, int properityId, String valueType, String value) {
        mApiName = apiName;
        mProperityId = properityId;
        mValueType = valueType;
        mValue = value;
    }

    /**
     * Read order must mirror writeToParcel field for field. Adding a field to one without the
     * other shifts every later value.
     */
    protected DataPoint(Parcel in) {
        mApiName = in.readString();
        mDin = in.readLong();
        mProperityId = in.readInt();
        mValueType = in.readString();
        mValue = in.readString();
        mSendUinType = in.readInt();
        mRetCode = in.readInt();
        mSeq = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mApiName);
        dest.writeLong(mDin);
        dest.writeInt(mProperityId);
        dest.writeString(mValueType);
        dest.writeString(mValue);
        dest.writeInt(mSendUinType);
        dest.writeInt(mRetCode);
        dest.writeString(mSeq);
    }

    @Override
    public int describeContents() {
        // 0 means the contents include no file descriptors.
        return 0;
    }

    public static final Creator<DataPoint> CREATOR = new Creator<DataPoint>() {
        @Override
        public DataPoint createFromParcel(Parcel in) {
            return new DataPoint(in);
        }

        @Override
        public DataPoint[] newArray(int size) {
            return new DataPoint[size];
        }
    };
}
