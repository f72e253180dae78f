// Stand-in for the voice SDK's XWResponseInfo data class (outside SDK): the fields the app reads and writes.
package com.tencent.xiaowei.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class XWResponseInfo implements Parcelable {
    public String voiceID;
    public String requestText;
    public int resultCode;
    public XWAppInfo appInfo;
    public XWContextInfo context = new XWContextInfo();
    public XWResGroupInfo[] resources = new XWResGroupInfo[0];
    public String responseData;

    public XWResponseInfo() {
    }

    protected XWResponseInfo(Parcel in) {
        voiceID = in.readString();
        requestText = in.readString();
        resultCode = in.readInt();
        appInfo = (XWAppInfo) in.readSerializable();
        context = (XWContextInfo) in.readSerializable();
        resources = (XWResGroupInfo[]) in.readSerializable();
        responseData = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(voiceID);
        dest.writeString(requestText);
        dest.writeInt(resultCode);
        dest.writeSerializable(appInfo);
        dest.writeSerializable(context);
        dest.writeSerializable(resources);
        dest.writeString(responseData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "{requestText=" + requestText + ", resultCode=" + resultCode + ", appInfo=" + appInfo
                + ", resources=" + Arrays.toString(resources) + ", responseData=" + responseData + "}";
    }

    public static final Creator<XWResponseInfo> CREATOR = new Creator<XWResponseInfo>() {
        public XWResponseInfo createFromParcel(Parcel in) {
            return new XWResponseInfo(in);
        }

        public XWResponseInfo[] newArray(int size) {
            return new XWResponseInfo[size];
        }
    };
}
