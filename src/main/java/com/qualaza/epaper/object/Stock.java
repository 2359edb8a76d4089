/*
 * A serializable bean for one stock entry that holds its code, names, sector, remark and a rank
 * flag, and can be built empty or from a code and a name.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;

/**
 * 股票 (a stock of the user's list).
 */
public class Stock implements Serializable {

    /**
     * Changing this makes any Stock serialized before the change unreadable.
     */
    private static final long serialVersionUID = 2079565052951474459L;

    private String code;
    private String name;
    private String fullName;
    private String sector;
    private String remark;
    /**
     * 1 when the stock is pinned to the top
     */
    private int rank;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getSector() {
        return sector;
    }

    public void setSector(String sector) {
        this.sector = sector;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public Stock() {
    }

    /**
     * Sets only code and name. The other strings stay null and rank stays 0, which means not
     * pinned.
     */
    public Stock(String code, String name) {
        this.code = code;
        this.name = name;
    }
}
