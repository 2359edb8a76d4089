/*
 * A page cache that adds to CachedData's fetch time a list of articles and the number of the last
 * page loaded; callers must keep the two in step, since neither setter touches the other field.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 分页缓存的文章列表: the articles loaded so far and the last page loaded.
 */
public class ArticlePages extends CachedData implements Serializable {

    private static final long serialVersionUID = 186232846837578280L;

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
