/*
 * Describes one live room as a flat Serializable bean: identity and column fields, four urls for
 * the stream, replay, long form and sharing, a status text, and timing and counter fields. There
 * is no behaviour; every accessor only reads or writes its field, so callers must interpret the
 * status string and the mixed time formats themselves. Unlike LiveItem it does not extend Article,
 * so it cannot be passed where an Article is expected.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;

/**
 * 直播 (a live room: its stream, replay, times and counts).
 */
public class LiveArticle implements Serializable {

    private static final long serialVersionUID = -2775721666209126391L;

    /**
     * Two separate ids are kept, one for the article the live belongs to and one for the live
     * itself; nothing here links or checks them.
     */
    private String articleId;
    private String liveId;
    private String title;
    private String description;
    private String label;
    private String columnId;
    private String columnName;
    private String channelName;
    /**
     * The four urls are independent strings; none is checked or derived from another here.
     */
    private String videoUrl;
    private String replayUrl;
    private String longUrl;
    private String shareUrl;
    /**
     * Status is free text here, not an int as in LiveItem, so comparisons must use string
     * equality, not ==.
     */
    private String status;
    /**
     * Start and end times are kept as strings in whatever format they are given, while publishTime
     * and updateTime below are numeric longs. Comparing one kind with the other needs a conversion
     * this class does not provide.
     */
    private String startTime;
    private String endTime;
    private long publishTime;
    private long updateTime;
    /**
     * modifyTime and timestamp are also text, separate from the numeric updateTime.
     */
    private String modifyTime;
    private String timestamp;
    /**
     * sortOrder and the counters are ints that default to 0 when not set; no bounds are enforced.
     */
    private int sortOrder;
    private int viewerCount;
    private int likeCount;
    /**
     * type is a bare int code; no constants for its values are defined in this class.
     */
    private int type;

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getColumnId() {
        return columnId;
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getReplayUrl() {
        return replayUrl;
    }

    public void setReplayUrl(String replayUrl) {
        this.replayUrl = replayUrl;
    }

    public String getLongUrl() {
        return longUrl;
    }

    public void setLongUrl(String longUrl) {
        this.longUrl = longUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getViewerCount() {
        return viewerCount;
    }

    public void setViewerCount(int viewerCount) {
        this.viewerCount = viewerCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
