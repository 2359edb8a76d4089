/*
 * Adds one column name string to the shared ad fields; matching ads to columns is left to callers.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;

/**
 * 栏目广告 (an image ad shown in the articles of one column).
 */
public class ColumAd extends BaseAd implements Serializable {

    private static final long serialVersionUID = 1358696678414956612L;

    /**
     * the column (category name) the ad belongs to
     */
    private String catName;

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

}
