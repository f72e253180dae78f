/*
 * Carries a device ID and an alarm-list JSON string across a Parcel, written as a long and then a
 * string and read back in that order.
 */
package com.tencent.device.info;

import android.os.Parcel;
import android.os.Parcelable;

public class TXNewAIAudioAlarmInfo implements Parcelable {
    public long din;// device id, 当din 为 0 的时候直接清除所有的闹钟列表
    public String clockInfoJson;// 闹钟列表json, 当 clockInfoJson 为 “”的时候直接清除所有的闹钟列表

    /**
     * Defaults din to 0, which by the field comment above clears every alarm, so a default
     * instance sent unchanged asks for all alarms to be cleared.
     */
    public TXNewAIAudioAlarmInfo() {
        this(0, "");
    }

    public TXNewAIAudioAlarmInfo(long din, String clockInfoJson) {
        this.din = din;
        this.clockInfoJson = clockInfoJson;
    }

    protected TXNewAIAudioAlarmInfo(Parcel in) {
        din = in.readLong();
        clockInfoJson = in.readString();
    }

    public static final Creator<TXNewAIAudioAlarmInfo> CREATOR = new Creator<TXNewAIAudioAlarmInfo>() {
        @Override
        public TXNewAIAudioAlarmInfo createFromParcel(Parcel in) {
            return new TXNewAIAudioAlarmInfo(in);
        }

        @Override
        public TXNewAIAudioAlarmInfo[] newArray(int size) {
            return new TXNewAIAudioAlarmInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(din);
        dest.writeString(clockInfoJson);
    }
}
