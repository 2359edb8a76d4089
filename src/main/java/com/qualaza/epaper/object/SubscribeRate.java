/*
 * A serializable bean for one subscription rate step: its three rates, an amount cap, a day range
 * and a recommended flag.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;

/**
 * 认购费率 (one rate step of a fund's subscription).
 */
public class SubscribeRate implements Serializable {

    private static final long serialVersionUID = 3942469498087190100L;

    /**
     * All the figures are floats and default to 0, so a step read before its setters run reports
     * zero rates, a zero cap and a 0 to 0 day range.
     */
    private float annualRate;
    private float baseRate;
    private float bonusRate;
    private float maxAmount;
    /**
     * The day bounds are floats, not ints, so any day count compared with them is compared as a
     * float.
     */
    private float minDays;
    private float maxDays;
    /**
     * False unless setRecommended(true) is called. Nothing in this class keeps only one step
     * recommended.
     */
    private boolean recommended;

    public float getAnnualRate() {
        return annualRate;
    }

    public void setAnnualRate(float annualRate) {
        this.annualRate = annualRate;
    }

    public float getBaseRate() {
        return baseRate;
    }

    public void setBaseRate(float baseRate) {
        this.baseRate = baseRate;
    }

    public float getBonusRate() {
        return bonusRate;
    }

    public void setBonusRate(float bonusRate) {
        this.bonusRate = bonusRate;
    }

    public float getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(float maxAmount) {
        this.maxAmount = maxAmount;
    }

    public float getMinDays() {
        return minDays;
    }

    public void setMinDays(float minDays) {
        this.minDays = minDays;
    }

    public float getMaxDays() {
        return maxDays;
    }

    public void setMaxDays(float maxDays) {
        this.maxDays = maxDays;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }
}
