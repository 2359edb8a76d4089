/*
 * Describes a fund with text values for name, company, net value and risk level, plus a default
 * rate and a list of sale rates. The net value is a string, so any arithmetic needs parsing first.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 基金 (a fund with its net value and the rates it is sold at).
 */
public class Fund implements Serializable {

    private static final long serialVersionUID = -4393187778913764487L;

    private String name;
    private String company;
    private String netValue;
    private String riskLevel;
    /**
     * Of type RedeemFund, unlike sellRates, which holds SubscribeRate objects.
     */
    private RedeemFund defaultRate;
    private ArrayList<SubscribeRate> sellRates;

    /**
     * Public and without accessors, unlike the other fields, so callers read and write it
     * directly.
     */
    public String buyType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getNetValue() {
        return netValue;
    }

    public void setNetValue(String netValue) {
        this.netValue = netValue;
    }

    public String getRiskLevel() {
        return riskLevel;
    }

    public void setRiskLevel(String riskLevel) {
        this.riskLevel = riskLevel;
    }

    public RedeemFund getDefaultRate() {
        return defaultRate;
    }

    public void setDefaultRate(RedeemFund defaultRate) {
        this.defaultRate = defaultRate;
    }

    public ArrayList<SubscribeRate> getSellRates() {
        return sellRates;
    }

    public void setSellRates(ArrayList<SubscribeRate> sellRates) {
        this.sellRates = sellRates;
    }
}
