/*
 * System notice record with bean-style getters and setters that Android can pass as a Parcel.
 * writeToParcel writes noticeId and serverId first, then the six strings, then the timestamp and
 * finally the read flag. The protected constructor, used by CREATOR, reads them in that exact
 * order. The field order in the class body therefore does not matter, but these two methods must
 * stay in step.
 */
package com.tencent.iot.model.msgfrag.sysnotice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 系统通知
 */

public class SysNoticeInfo implements Parcelable {
    private long noticeId;
    private String title;
    private String showTime;
    private String imgUrl;
    private String description;
    private String enterStr;
    private long timeStamp;
    private boolean isReaded;
    private String linkUrl; //保存消息附带的URL地址
    private long serverId;

    /**
     * serverId is read second, right after noticeId, rather than in its declaration position,
     * because the writer puts it there.
     */
    protected SysNoticeInfo(Parcel in) {
        noticeId = in.readLong();
        serverId = in.readLong();
        title = in.readString();
        showTime = in.readString();
        imgUrl = in.readString();
        description = in.readString();
        enterStr = in.readString();
        linkUrl = in.readString();
        timeStamp = in.readLong();
        isReaded = in.readByte() != 0;
    }

    public long getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(long noticeId) {
        this.noticeId = noticeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEnterStr() {
        return linkUrl;
    }

    public void setEnterStr(String enterStr) {
        this.linkUrl = enterStr;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public boolean isReaded() {
        return isReaded;
    }

    public void setReaded(boolean readed) {
        isReaded = readed;
    }

    public String getLinkUrl() {
        return enterStr;
    }

    public void setLinkUrl(String linkUrl) {
        this.enterStr = linkUrl;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    /**
     * Leaves every field at its default: null strings, zero ids and timestamp, and a false read
     * flag.
     */
    public SysNoticeInfo() {

    }

    /**
     * Android looks up this public static field by name to rebuild single instances and arrays
     * from a Parcel.
     */
    public static final Creator<SysNoticeInfo> CREATOR = new Creator<SysNoticeInfo>() {
        @Override
        public SysNoticeInfo createFromParcel(Parcel in) {
            return new SysNoticeInfo(in);
        }

        @Override
        public SysNoticeInfo[] newArray(int size) {
            return new SysNoticeInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(noticeId);
        dest.writeLong(serverId);
        dest.writeString(title);
        dest.writeString(showTime);
        dest.writeString(imgUrl);
        dest.writeString(description);
        dest.writeString(enterStr);
        dest.writeString(linkUrl);
        dest.writeLong(timeStamp);
        // The read flag is stored as byte 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte((byte) (isReaded ? 1 : 0));
    }

    /**
     * Debug text that prints noticeId under the label "id" and shows both the enterStr and linkUrl
     * fields under their own names.
     */
    @Override
    public String toString() {
        return "SysNoticeInfo{" +
                "id=" + noticeId +
                ", serverId=" + serverId +
                ", title='" + title + '\'' +
                ", showTime='" + showTime + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", description='" + description + '\'' +
                ", enterStr='" + enterStr + '\'' +
                ", linkUrl='" + linkUrl + '\'' +
                ", timeStamp=" + timeStamp +
                ", isReaded=" + isReaded +
                '}';
    }
}
