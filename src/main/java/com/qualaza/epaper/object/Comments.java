package com.qualaza.epaper.object;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我的评论 (the articles the user commented on, cached page by page).
 */
public class Comments extends CachedData implements Serializable {

    private static final long serialVersionUID = -1870672096721933015L;

    private ArrayList<Article> articles;
    /**
     * the last page loaded
     */
    private int count;

    public ArrayList<Article> getArticles() {
        return articles;
    }

    public void setArticles(ArrayList<Article> articles) {
        this.articles = articles;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
