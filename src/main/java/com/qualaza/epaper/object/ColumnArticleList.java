/*
 * Holds a column's article list, the file names of articles already read and the time of its last
 * refresh, so that a cached copy can tell whether it is stale. Callers mark a refresh with
 * setDataUpdated(), which stamps the current time. They later ask dataNeed2Update(), which
 * compares the age of that stamp against a ten-minute interval.
 */
package com.qualaza.epaper.object;

import com.qualaza.epaper.util.Constant;
import com.qualaza.epaper.util.PublicFunction;

import java.io.Serializable;
import java.util.List;

/**
 * 专栏文章列表
 */
public class ColumnArticleList implements Serializable {

    private static final long serialVersionUID = 3437694444221378321L;

    public static final String CACHE_PATH = Constant.CACHE_PATH;

    public static final String CACHE_FILE_NAME = "column";

    private List<Article> articleList;

    private List<String> clicksArticle;

    private long lastUpdateTime;

    /**
     * 10 * 60 * 1000 ms = 600000 ms, which is ten minutes.
     */
    private static final long UPDATE_INTERVAL = 10 * 60 * 1000;

    public List<Article> getArticleList() {
        return articleList;
    }

    public void setArticleList(List<Article> articleList) {
        this.articleList = articleList;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public List<String> getClicksArticle() {
        return clicksArticle;
    }

    public void setClicksArticle(List<String> clicksArticle) {
        this.clicksArticle = clicksArticle;
    }

    public static long getUpdateInterval() {
        return UPDATE_INTERVAL;
    }

    public static String getCachePath() {
        return CACHE_PATH;
    }

    public static String getCacheFileName() {
        return CACHE_FILE_NAME;
    }

    public void setDataUpdated() {
        this.setLastUpdateTime(System.currentTimeMillis());
    }

    public boolean dataNeed2Update() {
        // While lastUpdateTime is still 0, the difference is the whole epoch time, so a list that
        // was never stamped reports that it needs an update. The test is strictly greater, so
        // exactly 600000 ms after the stamp still counts as fresh.
        return System.currentTimeMillis() - this.lastUpdateTime > UPDATE_INTERVAL;
    }

    public String getLastUpdateTimeStr() {
        return PublicFunction.getLastUpdateTimeStr(lastUpdateTime);
    }

}
