/*
 * Pairs an integer appId with a payload string and carries them across a Parcel, reading appId as
 * an int and then payContent as a string, the same order writeToParcel writes them.
 */
package com.tencent.device.info;

import android.os.Parcel;
import android.os.Parcelable;

public class TXMusicConfInfo implements Parcelable {

    /**音乐类别**/
    public int appId;

    /**payload content**/
    public String payContent;

    /**
     * Leaves appId at 0 and payContent null until the fields are set.
     */
    public TXMusicConfInfo() {}

    public TXMusicConfInfo(int appId, String payContent) {
        this.appId = appId;
        this.payContent = payContent;
    }

    protected TXMusicConfInfo(Parcel in) {
        appId = in.readInt();
        payContent = in.readString();
    }

    public static final Creator<TXMusicConfInfo> CREATOR = new Creator<TXMusicConfInfo>() {
        @Override
        public TXMusicConfInfo createFromParcel(Parcel in) {
            return new TXMusicConfInfo(in);
        }

        @Override
        public TXMusicConfInfo[] newArray(int size) {
            return new TXMusicConfInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(appId);
        dest.writeString(payContent);
    }

    @Override
    public String toString() {
        // Wraps payContent in quotes, so a null payload prints as 'null'.
        return "TXMusicConfInfo{" +
                "appId=" + appId +
                ", payContent='" + payContent + '\'' +
                '}';
    }
}
