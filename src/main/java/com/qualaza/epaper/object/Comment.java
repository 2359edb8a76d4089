/*
 * A plain serializable comment with four string fields, created either empty and filled through
 * setters or all at once through the four-argument constructor.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;

/**
 * 评论 (a comment: who wrote it, the text, when, and the writer's avatar).
 */
public class Comment implements Serializable {

    private static final long serialVersionUID = 3142151734246389611L;

    private String userName;
    private String content;
    private String publishTime;
    private String avatar;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Leaves every field null until its setter runs.
     */
    public Comment() {
    }

    /**
     * Assigns the arguments in declared order: userName, content, publishTime, avatar. All four
     * are strings, so swapped arguments compile without error and land in the wrong fields.
     */
    public Comment(String userName, String content, String publishTime, String avatar) {
        this.userName = userName;
        this.content = content;
        this.publishTime = publishTime;
        this.avatar = avatar;
    }
}
