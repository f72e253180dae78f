/*
 * Authorization request record that Android can pass as a Parcel. Its fields are private, and this
 * class gives no other way to reach them. writeToParcel writes the eleven fields in a fixed order.
 * The protected constructor, reached through CREATOR, reads them back in that same order.
 */
package com.tencent.iot.model.msgfrag.authreq;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 授权请求信息
 */

public class AuthReqInfo implements Parcelable {
    private long requestId;
    private String title;
    private String subtitle;
    private String imageUrl;
    private String description;
    private String enterText;
    private int status;
    private String linkUrl;
    private long timeStamp;
    private boolean isRead;
    private  boolean isAgreed;

    public AuthReqInfo() {

    }

    /**
     * Must mirror writeToParcel field for field; a mismatch in order or type shifts every value
     * read after it.
     */
    protected AuthReqInfo(Parcel in) {
        requestId = in.readLong();
        title = in.readString();
        subtitle = in.readString();
        imageUrl = in.readString();
        description = in.readString();
        enterText = in.readString();
        status = in.readInt();
        linkUrl = in.readString();
        timeStamp = in.readLong();
        // Each boolean travels as one byte: it is written as 1 or 0 and read back as true for any
        // nonzero byte.
        isRead = in.readByte() != 0;
        isAgreed = in.readByte() != 0;
    }

    public static final Creator<AuthReqInfo> CREATOR = new Creator<AuthReqInfo>() {
        @Override
        public AuthReqInfo createFromParcel(Parcel in) {
            return new AuthReqInfo(in);
        }

        @Override
        public AuthReqInfo[] newArray(int size) {
            return new AuthReqInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored, so the output is the same for every flag value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(requestId);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(imageUrl);
        dest.writeString(description);
        dest.writeString(enterText);
        dest.writeInt(status);
        dest.writeString(linkUrl);
        dest.writeLong(timeStamp);
        dest.writeByte((byte) (isRead ? 1 : 0));
        dest.writeByte((byte) (isAgreed ? 1 : 0));
    }
}
