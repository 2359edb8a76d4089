/*
 * A serializable holder of a rank and a title, with a fixed string key for caching it.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;

/**
 * 打赏/抽奖信息 (the user's award state in the live rooms).
 */
public class AwardInfo implements Serializable {

    private static final long serialVersionUID = -2345777800976627233L;

    private int rank;
    private String title;

    /**
     * Writer and reader must use the same key; a changed value would not find entries saved under
     * the old one.
     */
    public static final String CACHE_KEY = "award_info";

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
