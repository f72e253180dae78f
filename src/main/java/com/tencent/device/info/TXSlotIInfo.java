/*
 * Holds one slot as three strings (name, value and confirmation status) and moves it through an
 * Android Parcel. writeToParcel writes the strings in the order the Parcel constructor reads them,
 * so both sides must change together. Null strings are written by writeString and come back as
 * null.
 */
package com.tencent.device.info;

import android.os.Parcel;
import android.os.Parcelable;

public class TXSlotIInfo implements Parcelable
{ /** 槽名字 */
    public String slotName;

    public TXSlotIInfo(String slotName, String slotValue, String confirmStatus) {
        this.slotName = slotName;
        this.slotValue = slotValue;
        this.confirmStatus = confirmStatus;
    }

    /** 槽值 */
    public String slotValue;
    /** 确认字段 */
    public String confirmStatus;

    protected TXSlotIInfo(Parcel in) {
        slotName = in.readString();
        slotValue = in.readString();
        confirmStatus = in.readString();
    }

    /**
     * Used by the framework to rebuild instances through the Parcel constructor.
     */
    public static final Creator<TXSlotIInfo> CREATOR = new Creator<TXSlotIInfo>() {
        @Override
        public TXSlotIInfo createFromParcel(Parcel in) {
            return new TXSlotIInfo(in);
        }

        @Override
        public TXSlotIInfo[] newArray(int size) {
            return new TXSlotIInfo[size];
        }
    };

    public TXSlotIInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(slotName);
        dest.writeString(slotValue);
        dest.writeString(confirmStatus);
    }
}
