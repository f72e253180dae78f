/*
 * Holds one user's profile fields and carries them across Android Parcel boundaries. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them (tinyID, uin, name,
 * headUrl, birthDay, sex), so adding or reordering a field means changing both together.
 */
package com.tencent.device.info;

import android.os.Parcel;
import android.os.Parcelable;

public class TXAIAudioDeviceUserInfo implements Parcelable {

    public long tinyID;
    public long uin;
    public String name;
    public String headUrl;
    public long birthDay;  //if birthday not equal to 0, user set
    public int sex; //0: unKnown;1: Man;2: Woman


    public TXAIAudioDeviceUserInfo() {}

    /**
     * Reads without any version or length marker, so a Parcel written in a different field order
     * yields shifted values rather than an error.
     */
    protected TXAIAudioDeviceUserInfo(Parcel in) {
        tinyID=in.readLong();
        uin=in.readLong();
        name=in.readString();
        headUrl=in.readString();
        birthDay=in.readLong();
        sex=in.readInt();
    }

    public static final Creator<TXAIAudioDeviceUserInfo> CREATOR = new Creator<TXAIAudioDeviceUserInfo>() {
        @Override
        public TXAIAudioDeviceUserInfo createFromParcel(Parcel in) {
            return new TXAIAudioDeviceUserInfo(in);
        }

        @Override
        public TXAIAudioDeviceUserInfo[] newArray(int size) {
            return new TXAIAudioDeviceUserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(tinyID);
        dest.writeLong(uin);
        dest.writeString(name);
        dest.writeString(headUrl);
        dest.writeLong(birthDay);
        dest.writeInt(sex);
    }

    @Override
    public String toString() {
        return "TXAIAudioDeviceUserInfo{" +
                "tinyID=" + tinyID +
                ", qq=" + uin +
                ", name='" + name + '\'' +
                ", headUrl='" + headUrl + '\'' +
                ", birthDay=" + birthDay +
                ", sex=" + sex +
                '}';
    }
}
