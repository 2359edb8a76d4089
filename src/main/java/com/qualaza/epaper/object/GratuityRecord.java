/*
 * Holds one gratuity entry as plain bean state: an integer amount and five strings, each read and
 * written only through its getter and setter with no checks, so null or negative values pass
 * through unchanged. Being Serializable, a whole list of records can be written out with the page
 * data that owns it.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;

/**
 * 打赏记录 (one gratuity: who, for what, how much and when).
 */
public class GratuityRecord implements Serializable {

    private static final long serialVersionUID = -2926597905406020374L;

    /**
     * A whole number as given; no unit or range is enforced here.
     */
    private int amount;
    private String message;
    private String name;
    private String remark;
    private String sender;
    private String time;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
