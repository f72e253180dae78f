/*
 * Holds one over-the-air update message so it can pass between Android components as a Parcelable.
 * The message carries a sender id, a command, a checksum string, a download address, a package
 * size, display text, a target version, the current step and its timestamp, download progress and
 * its maximum, and a result code with error text. The CREATOR reads the fields back in exactly the
 * order writeToParcel writes them, so both lists must always be edited together.
 */
package com.tencent.device.JNICallCenter;

import android.os.Parcel;
import android.os.Parcelable;

public class OtaMsgPkg implements Parcelable
{

    /**
     * Rebuilds an instance by filling a blank object field by field. Parcel reads are positional,
     * so each read must match the type and position of the write in writeToParcel. For example,
     * url is read before pkgSize because it is written before pkgSize, even though the fields are
     * declared the other way round.
     */
    public static final Parcelable.Creator<OtaMsgPkg> CREATOR = new Parcelable.Creator<OtaMsgPkg>() {
        public OtaMsgPkg createFromParcel(Parcel source) {
            OtaMsgPkg package_ = new OtaMsgPkg();
            package_.from = source.readLong();
            package_.cmd = source.readInt();
            package_.md5 = source.readString();
            package_.url = source.readString();
            package_.pkgSize = source.readLong();
            package_.title = source.readString();
            package_.desc = source.readString();
            package_.targetVer = source.readInt();
            package_.currentStep = source.readInt();
            package_.stepTimestamp = source.readInt();
            package_.otaVersion = source.readInt();
            package_.pkgProgress = source.readLong();
            package_.pkgProgressMax = source.readLong();
            package_.resultCode = source.readInt();
            package_.errorMsg = source.readString();
            package_.replaceTimeout = source.readInt();
            return package_;
        }

        // Returns an array of nulls for the framework to fill when it unparcels typed arrays.
        public OtaMsgPkg[] newArray(int size) {
            return new OtaMsgPkg[size];
        }
    };
    public long from;
    public int cmd;
    public String md5;
    public long pkgSize;
    public String url;
    public String title;
    public String desc;
    public int targetVer;
    public int currentStep;
    public int stepTimestamp;
    public int otaVersion;
    public long pkgProgress;
    public long pkgProgressMax;
    public int resultCode;
    public String errorMsg;
    public int replaceTimeout;

    public OtaMsgPkg() {
    }

    /**
     * The parameters follow the parcel order (url before pkgSize), not the field declaration
     * order. Callers passing positional arguments must follow this signature.
     */
    public OtaMsgPkg(long from, int cmd, String md5, String url, long pkgSize, String title, String desc, int targetVer, int currentStep, int stepTimestamp, int otaVersion, long pkgProgress, long pkgProgressMax, int resultCode, String errorMsg, int replaceTimeout) {
        this.from = from;
        this.cmd = cmd;
        this.md5 = md5;
        this.pkgSize = pkgSize;
        this.url = url;
        this.title = title;
        this.desc = desc;
        this.targetVer = targetVer;
        this.currentStep = currentStep;
        this.stepTimestamp = stepTimestamp;
        this.otaVersion = otaVersion;
        this.pkgProgress = pkgProgress;
        this.pkgProgressMax = pkgProgressMax;
        this.resultCode = resultCode;
        this.errorMsg = errorMsg;
        this.replaceTimeout = replaceTimeout;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order and width here define the wire layout. Writing an int where the reader expects
        // a long shifts every later field. writeString accepts null, and readString gives null
        // back.
        dest.writeLong(this.from);
        dest.writeInt(this.cmd);
        dest.writeString(this.md5);
        dest.writeString(this.url);
        dest.writeLong(this.pkgSize);
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeInt(this.targetVer);
        dest.writeInt(this.currentStep);
        dest.writeInt(this.stepTimestamp);
        dest.writeInt(this.otaVersion);
        dest.writeLong(this.pkgProgress);
        dest.writeLong(this.pkgProgressMax);
        dest.writeInt(this.resultCode);
        dest.writeString(this.errorMsg);
        dest.writeInt(this.replaceTimeout);
    }
}
