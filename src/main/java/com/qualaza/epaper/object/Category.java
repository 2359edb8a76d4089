/*
 * Holds one section of an issue: its name, link, menu type, cover, page data and articles.
 * Articles are held both as Article objects and as a list of id strings, and nothing here keeps
 * the two lists in step, so a caller that changes one must update the other. The article list has
 * two accessor names for one field. Because the class is serializable, every list and its elements
 * are written out with it.
 */
package com.qualaza.epaper.object;

import com.qualaza.epaper.enums.MenuType;

import java.io.Serializable;
import java.util.List;

/**
 * 报纸分类 (a section of a newspaper issue with its articles). AdCategory and PhotoCategory
 * extend it; it is cached with the Newspaper, so it is Serializable.
 */
public class Category implements Serializable {

    private static final long serialVersionUID = 6241785372109583190L;

    private String name;
    private String link;
    /**
     * Java serializes enums by constant name, so renaming a MenuType constant breaks reading
     * categories stored earlier.
     */
    private MenuType menuType;
    private String coverUrl;
    /**
     * the first page of the category, "99" for link categories and those without pages
     */
    private String pageNum;
    /**
     * Page numbers as strings, separate from pageNum; nothing here checks that pageNum is among
     * them.
     */
    private List<String> pageList;
    private List<Article> articleList;
    /**
     * ids of the category's articles, in list order
     */
    private List<String> articleIds;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public MenuType getMenuType() {
        return menuType;
    }

    public void setMenuType(MenuType menuType) {
        this.menuType = menuType;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getPageNum() {
        return pageNum;
    }

    public void setPageNum(String pageNum) {
        this.pageNum = pageNum;
    }

    public List<String> getPageList() {
        return pageList;
    }

    public void setPageList(List<String> pageList) {
        this.pageList = pageList;
    }

    public List<Article> getArticleList() {
        return articleList;
    }

    public void setArticleList(List<Article> articleList) {
        this.articleList = articleList;
    }

    /** The same value as {@link #getArticleList()}, under the name the newer screens use. */
    public List<Article> getArticles() {
        return articleList;
    }

    /**
     * Writes articleList, so a list set here is the one getArticleList returns.
     */
    public void setArticles(List<Article> articleList) {
        this.articleList = articleList;
    }

    public List<String> getArticleIds() {
        return articleIds;
    }

    public void setArticleIds(List<String> articleIds) {
        this.articleIds = articleIds;
    }

}
