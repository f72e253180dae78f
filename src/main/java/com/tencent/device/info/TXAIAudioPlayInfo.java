/*
 * Describes one playable audio item and passes it between components as a Parcel. The no-arg
 * constructor gives every string a non-null value, with playId set to "tmp" and the rest empty.
 * The Parcel constructor must read in the same order writeToParcel writes, which puts url before
 * playId, unlike the field declarations. Equality and hashing cover every field except extendBuf,
 * so two items that differ only in that buffer compare equal and share a hash bucket.
 */
package com.tencent.device.info;

import android.os.Parcel;
import android.os.Parcelable;

public class TXAIAudioPlayInfo implements Parcelable {

    public String songName;
    public String singer;
    public String summary;
    public String cover;
    public String playId;
    public String url;
    public boolean keeped;
    public int duration;
    /**
     * Left null by the no-arg constructor; Parcel's byte-array write and createByteArray carry a
     * null through as null.
     */
    public byte[] extendBuf;

    public TXAIAudioPlayInfo() {
        playId = "tmp";
        url = "";
        songName = "";
        singer = "";
        summary = "";
        cover = "";
    }

    protected TXAIAudioPlayInfo(Parcel in) {
        songName = in.readString();
        singer = in.readString();
        summary = in.readString();
        cover = in.readString();
        url = in.readString();
        playId = in.readString();
        // The boolean travels as a single byte, 1 for true and 0 for false, mirroring the write in
        // writeToParcel.
        keeped = in.readByte() != 0;
        duration = in.readInt();
        extendBuf = in.createByteArray();
    }

    public static final Creator<TXAIAudioPlayInfo> CREATOR = new Creator<TXAIAudioPlayInfo>() {
        @Override
        public TXAIAudioPlayInfo createFromParcel(Parcel in) {
            return new TXAIAudioPlayInfo(in);
        }

        @Override
        public TXAIAudioPlayInfo[] newArray(int size) {
            return new TXAIAudioPlayInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(songName);
        dest.writeString(singer);
        dest.writeString(summary);
        dest.writeString(cover);
        dest.writeString(url);
        dest.writeString(playId);
        dest.writeByte((byte) (keeped ? 1 : 0));
        dest.writeInt(duration);
        dest.writeByteArray(extendBuf);
    }

    @Override
    public String toString() {
        return "TXAIAudioPlayInfo{" +
                "songName='" + songName + '\'' +
                ", singer='" + singer + '\'' +
                ", summary='" + summary + '\'' +
                ", cover='" + cover + '\'' +
                ", url='" + url + '\'' +
                ", playId='" + playId + '\'' +
                ", keeped=" + keeped +
                ", duration=" + duration +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TXAIAudioPlayInfo that = (TXAIAudioPlayInfo) o;

        if (keeped != that.keeped) return false;
        if (duration != that.duration) return false;
        // Each string is compared null-safely: two nulls match, and a null never equals an empty
        // string.
        if (songName != null ? !songName.equals(that.songName) : that.songName != null)
            return false;
        if (singer != null ? !singer.equals(that.singer) : that.singer != null) return false;
        if (summary != null ? !summary.equals(that.summary) : that.summary != null) return false;
        if (cover != null ? !cover.equals(that.cover) : that.cover != null) return false;
        if (url != null ? !url.equals(that.url) : that.url != null) return false;
        return playId != null ? playId.equals(that.playId) : that.playId == null;
    }

    @Override
    public int hashCode() {
        // Chains a multiplier of 31 over the same fields equals checks, counting null as 0 and
        // keeped as 1 or 0, so objects that are equal always hash alike.
        int result = songName != null ? songName.hashCode() : 0;
        result = 31 * result + (singer != null ? singer.hashCode() : 0);
        result = 31 * result + (summary != null ? summary.hashCode() : 0);
        result = 31 * result + (cover != null ? cover.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (playId != null ? playId.hashCode() : 0);
        result = 31 * result + (keeped ? 1 : 0);
        result = 31 * result + duration;
        return result;
    }
}
