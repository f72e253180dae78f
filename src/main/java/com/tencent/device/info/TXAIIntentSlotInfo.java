/*
 * Bundles an intent name, its confirmation status and an array of slot values so they can pass
 * across a Parcel.
 */
package com.tencent.device.info;

import android.os.Parcel;
import android.os.Parcelable;

public class TXAIIntentSlotInfo implements Parcelable {

    public String intentName;
    public TXSlotIInfo[] slotInfoArr;
    public String confirmStatus;

    public TXAIIntentSlotInfo() {
    }

    /**
     * Takes confirmStatus before slotInfoArr, while the Parcel stores the slot array second, so
     * the argument order differs from the order on the wire.
     */
    public TXAIIntentSlotInfo(String intentName, String confirmStatus, TXSlotIInfo[] slotInfoArr) {
        this.intentName = intentName;
        this.slotInfoArr = slotInfoArr;
        this.confirmStatus = confirmStatus;
    }

    protected TXAIIntentSlotInfo(Parcel in) {
        intentName = in.readString();
        // The array is rebuilt with TXSlotIInfo.CREATOR, so each element must be parcelable that
        // way; writeTypedArray in writeToParcel passes flags on to each element.
        slotInfoArr = in.createTypedArray(TXSlotIInfo.CREATOR);
        confirmStatus = in.readString();
    }

    public static final Creator<TXAIIntentSlotInfo> CREATOR = new Creator<TXAIIntentSlotInfo>() {
        @Override
        public TXAIIntentSlotInfo createFromParcel(Parcel in) {
            return new TXAIIntentSlotInfo(in);
        }

        @Override
        public TXAIIntentSlotInfo[] newArray(int size) {
            return new TXAIIntentSlotInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(intentName);
        dest.writeTypedArray(slotInfoArr, flags);
        dest.writeString(confirmStatus);
    }
}
