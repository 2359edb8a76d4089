/*
 * Caches the fund specials with CachedData's fetch time, plus a constant key under which the list
 * is stored; refreshTimestamp must be called after setting specials, or isExpired keeps reporting
 * the list as stale.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 基金专题列表 (the fund specials shown on the fund list).
 */
public class FundSpecialList extends CachedData implements Serializable {

    private static final long serialVersionUID = 1453902919907307313L;

    private ArrayList<FundSpecial> specials;

    public static final String fundSpecialListKey = "fund_special_list";

    public ArrayList<FundSpecial> getSpecials() {
        return specials;
    }

    public void setSpecials(ArrayList<FundSpecial> specials) {
        this.specials = specials;
    }
}
