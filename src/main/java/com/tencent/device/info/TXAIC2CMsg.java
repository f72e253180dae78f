/*
 * Pairs a business name with a raw message byte buffer so a message can cross a Parcel boundary;
 * the Parcel constructor reads the name and then the buffer, the same order writeToParcel writes
 * them.
 */
package com.tencent.device.info;

import android.os.Parcel;
import android.os.Parcelable;

public class TXAIC2CMsg implements Parcelable {

    public String businessName;
    public byte[] msgBuf;

    public TXAIC2CMsg() {
    }

    protected TXAIC2CMsg(Parcel in) {
        businessName = in.readString();
        // A null buffer comes back as null.
        msgBuf = in.createByteArray();
    }

    public static final Creator<TXAIC2CMsg> CREATOR = new Creator<TXAIC2CMsg>() {
        @Override
        public TXAIC2CMsg createFromParcel(Parcel in) {
            return new TXAIC2CMsg(in);
        }

        @Override
        public TXAIC2CMsg[] newArray(int size) {
            return new TXAIC2CMsg[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(businessName);
        dest.writeByteArray(msgBuf);
    }

}
