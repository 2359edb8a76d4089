/*
 * Holds one order as a Serializable bean. amount and time are strings passed through as given, so
 * no arithmetic or date handling happens here, and status is an int whose codes are not defined in
 * this class.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;

/**
 * 订单 (one order of the user).
 */
public class MyOrder implements Serializable {

    private static final long serialVersionUID = 2217642829048593959L;

    private String orderNo;
    private String title;
    /**
     * A string, so whatever decimal formatting arrives is kept unchanged; it must be converted
     * before any arithmetic.
     */
    private String amount;
    private String time;
    private int status;
    private String remark;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
