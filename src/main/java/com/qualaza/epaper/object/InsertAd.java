/*
 * Extends the image ad with a single page number that places the full-page ad within an issue.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;

/**
 * 插页广告 (a whole-page ad inserted between the pages of a newspaper issue).
 */
public class InsertAd extends ImageAd implements Serializable {

    private static final long serialVersionUID = -4154258265284529380L;

    /**
     * the newspaper page the whole-page ad is inserted before
     */
    private int pageNum;

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

}
