/*
 * Adds a tag string to ColumnArticleList so that one tag's cached list can be told apart from
 * another's.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;

/**
 * 标签文章列表 (the articles of one tag). It is cached and goes stale like a column's list.
 */
public class TagsArticleList extends ColumnArticleList implements Serializable {

    private static final long serialVersionUID = 2750496357181945603L;

    private String tag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
