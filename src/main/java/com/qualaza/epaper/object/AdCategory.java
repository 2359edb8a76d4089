/*
 * A Category that also carries a single InsertAd, which is held in a field with a plain getter and
 * setter.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;

/**
 * 广告Category
 */
public class AdCategory extends Category implements Serializable {

    private static final long serialVersionUID = -5450973370364112318L;
    private InsertAd insertAd;

    public InsertAd getInsertAd() {
        return insertAd;
    }

    public void setInsertAd(InsertAd insertAd) {
        this.insertAd = insertAd;
    }

}
