// Stand-in for the voice SDK's XWRequestInfo data class (outside SDK): the fields the app reads and writes.
package com.tencent.xiaowei.info;

import android.os.Parcel;
import android.os.Parcelable;

public class XWRequestInfo implements Parcelable {
    public String contextId = "";
    public int silentTimeout;
    public int speakTimeout;
    public long requestParam;
    public boolean voiceRequestBegin = true;
    public boolean voiceRequestEnd;

    public XWRequestInfo() {
    }

    protected XWRequestInfo(Parcel in) {
        contextId = in.readString();
        silentTimeout = in.readInt();
        speakTimeout = in.readInt();
        requestParam = in.readLong();
        voiceRequestBegin = in.readByte() != 0;
        voiceRequestEnd = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contextId);
        dest.writeInt(silentTimeout);
        dest.writeInt(speakTimeout);
        dest.writeLong(requestParam);
        dest.writeByte((byte) (voiceRequestBegin ? 1 : 0));
        dest.writeByte((byte) (voiceRequestEnd ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<XWRequestInfo> CREATOR = new Creator<XWRequestInfo>() {
        public XWRequestInfo createFromParcel(Parcel in) {
            return new XWRequestInfo(in);
        }

        public XWRequestInfo[] newArray(int size) {
            return new XWRequestInfo[size];
        }
    };
}
