/*
 * Extends Article with the fields of a live as shown in a list, so a live can be used wherever an
 * Article is expected. It holds two status ints, liveStatus and status, and two counters,
 * commentCount and count, with no logic relating them, and its times are strings.
 * MyCommentedArticle extends it, so fields added here also appear on commented entries.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;

/**
 * 直播条目 (a live in a list). Its own kind (live or recorded) is liveType.
 */
public class LiveItem extends Article implements Serializable {

    private static final long serialVersionUID = 575909311026283192L;

    private String liveId;
    private String liveTitle;
    /**
     * liveStatus and status are separate ints that both start at 0; nothing here keeps them in
     * step.
     */
    private int liveStatus;
    private String liveUrl;
    private String liveSummary;
    private String presenter;
    /**
     * startTime, endTime, pubTime and date are text as received; no parsing or ordering happens in
     * this class.
     */
    private String startTime;
    private String endTime;
    private String pubTime;
    private int status;
    /**
     * commentCount and count are independent counters; neither is derived from the other.
     */
    private int commentCount;
    private int count;
    /**
     * A plain int that defaults to 0; no comparator is defined here.
     */
    private int sortOrder;
    private String date;
    /**
     * modifyTime and timestamp are strings, unlike the long times of LiveArticle, so the two live
     * types cannot share time-handling code directly.
     */
    private String modifyTime;
    private String timestamp;
    /**
     * No constants for liveType's values are defined here, so callers compare raw ints.
     */
    private int liveType;

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getLiveTitle() {
        return liveTitle;
    }

    public void setLiveTitle(String liveTitle) {
        this.liveTitle = liveTitle;
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    public void setLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }

    public String getLiveSummary() {
        return liveSummary;
    }

    public void setLiveSummary(String liveSummary) {
        this.liveSummary = liveSummary;
    }

    public String getPresenter() {
        return presenter;
    }

    public void setPresenter(String presenter) {
        this.presenter = presenter;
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

    public String getPubTime() {
        return pubTime;
    }

    public void setPubTime(String pubTime) {
        this.pubTime = pubTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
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

    public int getLiveType() {
        return liveType;
    }

    public void setLiveType(int liveType) {
        this.liveType = liveType;
    }
}
