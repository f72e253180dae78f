/*
 * Carries an app ID, an app name and a response byte buffer across a Parcel; the one constructor
 * shown builds an instance by reading a Parcel.
 */
package com.tencent.device.info;

import android.os.Parcel;
import android.os.Parcelable;

public class TXAIExtendInfo implements Parcelable {

    public String appId; // 请求的应用 ID
    public String appName; // 请求的应用 name

    public byte[] rspExtendBuf; // appsdk返回给device，厂商业务可以自定义数据

    protected TXAIExtendInfo(Parcel in) {
        // Reads appName before appId, the reverse of the field declarations, to match
        // writeToParcel; both methods must keep that order.
        appName = in.readString();
        appId = in.readString();
        rspExtendBuf = in.createByteArray();
    }

    public static final Creator<TXAIExtendInfo> CREATOR = new Creator<TXAIExtendInfo>() {
        @Override
        public TXAIExtendInfo createFromParcel(Parcel in) {
            return new TXAIExtendInfo(in);
        }

        @Override
        public TXAIExtendInfo[] newArray(int size) {
            return new TXAIExtendInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appName);
        dest.writeString(appId);
        dest.writeByteArray(rspExtendBuf);
    }
}
