package com.qualaza.epaper.object;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我的收藏 (the user's collected articles, cached page by page).
 */
public class Collections extends CachedData implements Serializable {

    private static final long serialVersionUID = 496863528429989187L;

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
