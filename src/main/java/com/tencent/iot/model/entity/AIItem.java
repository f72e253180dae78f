/*
 * Plain mutable holder with no logic. Every field except reported has a getter and a setter, so
 * values are stored and returned exactly as given. Nothing checks or converts them; strings may be
 * null and numbers 0 until they are set.
 */
package com.tencent.iot.model.entity;

/**
 * 一条 AI 对话记录（feed）：问题、回答、所属设备、时间戳及技能信息。
 */
public class AIItem {
    private long id;
    private int type;
    private int fromType;
    private String title;
    private String titleUrl;
    private String content;
    private long din;
    private long timestamp;
    private String sessionID;
    private String appName;
    private String appId;
    private String intentName;
    /**
     * Kept as an opaque string; this class never reads or changes its content.
     */
    private String extendBuf;
    private int feedType;
    private int appType;
    private String picUrl;
    private String redirectUrl;
    private int pid;
    private String proName;
    /**
     * Stored as a plain string; this class does no parsing or validation.
     */
    private String intentSlotJson;
    /**
     * Has no setter, so it is fixed at construction. The no-argument constructor leaves it false.
     */
    private boolean reported;

    /**
     * Leaves numeric fields at 0, strings null and reported false, to be filled through the
     * setters.
     */
    public AIItem() {
    }

    /**
     * Sets only these six fields. The rest keep their defaults until a setter is called, so a
     * caller that needs session, app or intent details must set them separately.
     */
    public AIItem(long id, long din, long timestamp, String title, String content, boolean reported) {
        this.id = id;
        this.din = din;
        this.timestamp = timestamp;
        this.title = title;
        this.content = content;
        this.reported = reported;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleUrl() {
        return titleUrl;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getDin() {
        return din;
    }

    public void setDin(long din) {
        this.din = din;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getIntentName() {
        return intentName;
    }

    public void setIntentName(String intentName) {
        this.intentName = intentName;
    }

    public String getExtendBuf() {
        return extendBuf;
    }

    public void setExtendBuf(String extendBuf) {
        this.extendBuf = extendBuf;
    }

    public int getFeedType() {
        return feedType;
    }

    public void setFeedType(int feedType) {
        this.feedType = feedType;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getProName() {
        return proName;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    public String getIntentSlotJson() {
        return intentSlotJson;
    }

    public void setIntentSlotJson(String intentSlotJson) {
        this.intentSlotJson = intentSlotJson;
    }

    public boolean isReported() {
        return reported;
    }
}
