/*
 * Reports an audio player's state (app, URL, play ID, offset and mode) and moves it across a
 * Parcel. Both public constructors replace missing strings with defaults: empty text, or "tmp" for
 * the play ID. Objects built in code therefore hold no null strings, while objects rebuilt from a
 * Parcel carry whatever was written.
 */
package com.tencent.device.info;

import android.os.Parcel;
import android.os.Parcelable;

public class TXAINewAudioPlayState implements Parcelable {

    public String appName; //appName, default 空
    public String appID; //appId, default 空
    public int playState; //播放类型， default 5
    public String playUrl; //play url, default 空
    public String playID; //play ID, default "tmp"
    public long playOffset; //play Offset, default 0
    public int playMode; //play mode， playState为1的时候表示循环播放的模式，0为顺序播放，1为列表播放


    /**
     * Nulls become "" or "tmp"; playMode is not a parameter and stays at the int default 0, the
     * same value the no-arg constructor sets.
     */
    public TXAINewAudioPlayState(String appName, String appID, int playState, String playUrl, String playID, long playOffset) {
        this.appName = (appName == null) ? "" : appName;
        this.appID = (appID == null) ? "" : appID;
        this.playState = playState;
        this.playUrl = (playUrl == null) ? "" : playUrl;
        this.playID = (playID == null)? "tmp" : playID;
        this.playOffset = playOffset;
    }

    public TXAINewAudioPlayState() {
        this.appName = "";
        this.appID = "";
        this.playState = 5;
        this.playUrl = "";
        this.playID = "tmp";
        this.playOffset = 0;
        this.playMode = 0;
    }

    protected TXAINewAudioPlayState(Parcel in) {
        appName = in.readString();
        appID = in.readString();
        playState = in.readInt();
        playUrl = in.readString();
        playID = in.readString();
        playOffset = in.readLong();
        // playMode is read last, matching its position at the end of writeToParcel.
        playMode = in.readInt();
    }

    public static final Creator<TXAINewAudioPlayState> CREATOR = new Creator<TXAINewAudioPlayState>() {
        @Override
        public TXAINewAudioPlayState createFromParcel(Parcel in) {
            return new TXAINewAudioPlayState(in);
        }

        @Override
        public TXAINewAudioPlayState[] newArray(int size) {
            return new TXAINewAudioPlayState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appName);
        dest.writeString(appID);
        dest.writeInt(playState);
        dest.writeString(playUrl);
        dest.writeString(playID);
        dest.writeLong(playOffset);
        dest.writeInt(playMode);
    }

    @Override
    public String toString() {
        // Leaves out playMode, so two states that differ only in mode log identically.
        return "appName:" + appName + "|appID:" + appID + "|playState:" + playState
                + "|playUrl:" + playUrl + "|playID:" + playID + "|playOffset:" + playOffset;
    }

}
