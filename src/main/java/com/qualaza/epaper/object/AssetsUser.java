/*
 * Caches the user's fund assets with CachedData's fetch time: totals as strings and the funds as a
 * list of Fund. Callers check isExpired to decide on a refresh, and must call refreshTimestamp
 * themselves, since no setter does.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我的资产 (the user's fund assets: totals and the funds held).
 */
public class AssetsUser extends CachedData implements Serializable {

    private static final long serialVersionUID = -1178543387759409986L;

    /**
     * The totals are text, so any sum or comparison needs parsing first.
     */
    private String totalAssets;
    private String totalProfit;
    private String dayProfit;
    private ArrayList<Fund> funds;

    public String getTotalAssets() {
        return totalAssets;
    }

    public void setTotalAssets(String totalAssets) {
        this.totalAssets = totalAssets;
    }

    public String getTotalProfit() {
        return totalProfit;
    }

    public void setTotalProfit(String totalProfit) {
        this.totalProfit = totalProfit;
    }

    public String getDayProfit() {
        return dayProfit;
    }

    public void setDayProfit(String dayProfit) {
        this.dayProfit = dayProfit;
    }

    public ArrayList<Fund> getFunds() {
        return funds;
    }

    public void setFunds(ArrayList<Fund> funds) {
        this.funds = funds;
    }
}
