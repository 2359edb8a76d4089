package com.qualaza.epaper.object;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 消息 (push messages or the user's messages, cached page by page).
 */
public class Messages extends CachedData implements Serializable {

    private static final long serialVersionUID = 1057211449206197625L;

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
