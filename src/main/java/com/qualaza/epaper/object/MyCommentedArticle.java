/*
 * Extends LiveItem, and through it Article, with the user's own comment: its text, author, time
 * and the reply and support counts. Because it inherits every live field, one list can hold
 * commented articles and commented lives alike. commentTime is a long while the inherited time
 * fields are strings, so the two need different handling.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;

/**
 * 我评论过的文章 (an article or live the user commented on, with the comment; the live's fields are LiveItem's).
 */
public class MyCommentedArticle extends LiveItem implements Serializable {

    private static final long serialVersionUID = -2630503637487740613L;

    private int replyCount;
    private int supportCount;
    private String commentAuthor;
    private String commentContent;
    private long commentTime;

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public int getSupportCount() {
        return supportCount;
    }

    public void setSupportCount(int supportCount) {
        this.supportCount = supportCount;
    }

    public String getCommentAuthor() {
        return commentAuthor;
    }

    public void setCommentAuthor(String commentAuthor) {
        this.commentAuthor = commentAuthor;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public long getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(long commentTime) {
        this.commentTime = commentTime;
    }
}
