package com.qualaza.epaper.object;

import com.qualaza.epaper.util.Constant;
import com.qualaza.epaper.util.PublicFunction;
import java.io.Serializable;
import java.util.List;

/**
 * 标签文章列表 (the articles of one tag), cached like the special and column lists.
 */
public class TagsArticleList implements Serializable {

    private static final long serialVersionUID = -894256346632217344L;

    private String tag;
    private List<Article> articleList;
    private long lastUpdateTime;

    public final static String CACHE_PATH = Constant.CACHE_PATH;

    /**
     * 数据更新间隔 10分钟
     */
    private final static long UPDATE_INTERVAL = 1000 * 60 * 10;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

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

    /**
     * 将数据设置为已更新(设置数据更新当前时间)
     */
    public void setDataUpdated() {
        this.setLastUpdateTime(System.currentTimeMillis());
    }

    /**
     * 判断数据是否需要更新 (always true while the list was never updated)
     */
    public boolean dataNeed2Update() {
        return (System.currentTimeMillis() - lastUpdateTime > UPDATE_INTERVAL);
    }

    public String getLastUpdateTimeStr() {
        return PublicFunction.getLastUpdateTimeStr(lastUpdateTime);
    }
}
