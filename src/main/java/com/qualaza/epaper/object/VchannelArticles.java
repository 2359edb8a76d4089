/*
 * Extends VchannelID with public header fields and an article list, and stays serializable so it
 * can travel whole in an Intent.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;
import java.util.List;

/**
 * 视频频道的文章 (a channel's header: its code, name, type, icon and description as a VchannelID,
 * and its articles). Passed in an Intent, so it is Serializable.
 */
public class VchannelArticles extends VchannelID implements Serializable {

    private static final long serialVersionUID = -1936305125463590411L;

    /**
     * These fields are public and have no accessors, so callers read and assign them directly.
     */
    public int id;
    public String name;
    public String type;
    public String api;
    public String coverUrl;
    public String title;

    private List<Article> articles;

    public List<Article> getArticles() {
        return articles;
    }

    public void setArticles(List<Article> articles) {
        this.articles = articles;
    }
}
