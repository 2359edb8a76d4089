package com.qualaza.epaper.object;

import java.io.Serializable;
import java.util.List;

/**
 * 视频频道的文章 (a channel's header: name, icon, description, and its articles).
 */
public class VchannelArticles implements Serializable {

    private static final long serialVersionUID = -4074793057351081957L;

    private List<Article> articles;

    public int id;
    public String name;
    public String type;
    public String api;
    public String iconUrl;
    public String coverUrl;
    public String title;
    public String description;
    public String channelCode;
    public String channelName;
    public int channelType;

    public List<Article> getArticles() {
        return articles;
    }

    public void setArticles(List<Article> articles) {
        this.articles = articles;
    }
}
