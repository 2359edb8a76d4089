/*
 * A serializable group of funds with an image url and a remark; the funds list is stored as given,
 * so later changes the caller makes to it show in the special.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 基金专题 (a special: its picture, remark and the funds in it).
 */
public class FundSpecial implements Serializable {

    private static final long serialVersionUID = 4349561427532343720L;

    private String imageUrl;
    private String remark;
    private ArrayList<Fund> funds;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public ArrayList<Fund> getFunds() {
        return funds;
    }

    public void setFunds(ArrayList<Fund> funds) {
        this.funds = funds;
    }
}
