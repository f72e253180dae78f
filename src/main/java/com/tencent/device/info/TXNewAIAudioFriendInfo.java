/*
 * Carries one friend's profile (nickname bytes, remark, two long identifiers, sex, birthday and
 * avatar URL) across Android Parcel boundaries. writeToParcel and the Parcel constructor handle
 * the fields in the same order, so a change to one needs the same change to the other. CREATOR
 * gives the framework a way to rebuild instances through that constructor.
 */
package com.tencent.device.info;

import android.os.Parcel;
import android.os.Parcelable;

public class TXNewAIAudioFriendInfo implements Parcelable
{ /** 昵称 */
    public byte[] nickName;
    /** 备注 */
    public String remark;
    /** qq号码 */
    public long qq;
    /** qq tinyid */
    public long tinyID;
    /** 性别 */
    public int sex;
    /** 生日 */
    public String birthDay;
    /** 头像地址 */
    public String headUrl;

    protected TXNewAIAudioFriendInfo(Parcel in)
    {
        // The array is sized from the length written first, so the array given to readByteArray
        // has the length it expects. A parcel written from a null nickName comes back as an empty
        // array, not null.
        this.nickName = new byte[in.readInt()];
        in.readByteArray(this.nickName);
        this.remark = in.readString();
        this.qq = in.readLong();
        this.tinyID = in.readLong();
        this.sex = in.readInt();
        this.birthDay = in.readString();
        this.headUrl = in.readString();
    }

    public TXNewAIAudioFriendInfo() {
    }

    /**
     * Lets the framework rebuild single instances, and allocate arrays of them, from a Parcel
     * through the protected constructor.
     */
    public static final Creator<TXNewAIAudioFriendInfo> CREATOR = new Creator<TXNewAIAudioFriendInfo>() {
        @Override
        public TXNewAIAudioFriendInfo createFromParcel(Parcel in) {
            return new TXNewAIAudioFriendInfo(in);
        }

        @Override
        public TXNewAIAudioFriendInfo[] newArray(int size) {
            return new TXNewAIAudioFriendInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The length prefix lets the reading constructor size nickName before readByteArray runs.
        // A null nickName is written as an empty array of length 0.
        dest.writeInt( nickName != null ? nickName.length : 0 );
        dest.writeByteArray(nickName != null ? nickName : new byte[0]);
        dest.writeString(remark);
        dest.writeLong(qq);
        dest.writeLong(tinyID);
        dest.writeInt(sex);
        dest.writeString(birthDay);
        dest.writeString(headUrl);
    }

    @Override
    public String toString() {
        return "TXNewAIAudioFriendInfo{" +
                "nickName='" + nickName + '\'' +
                ", remark='" + remark + '\'' +
                ", qq=" + qq +
                ", tinyID=" + tinyID +
                ", sex=" + sex +
                ", birthDay=" + birthDay +
                ", headUrl='" + headUrl + '\'' +
                '}';
    }
}
