package com.qualaza.epaper.object;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 浏览历史 (the articles the user read, cached page by page).
 */
public class Histories extends CachedData implements Serializable {

    private static final long serialVersionUID = 4409783331244497406L;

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
