/*
 * Holds one fund transaction for display: amount, titles, channel and fund code, bank and card
 * data, the parties, a state and a creation time. Every field but recordId is private with a
 * getter and setter; recordId is public and is read and written directly. Nothing here validates
 * or formats any value.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;

/**
 * 交易记录条目 (one fund transaction with its details).
 */
public class RecordItem implements Serializable {

    private static final long serialVersionUID = -4264290413964353717L;

    /**
     * Stored as a float, unlike MyOrder's string amount, so the value arrives here already
     * numeric.
     */
    private float amount;
    private String title;
    private String subtitle;
    private String channel;
    private String fundCode;
    private String memo;
    private String tradeNo;
    private String bankName;
    /**
     * Kept as a string exactly as received; no masking is applied in this class.
     */
    private String cardNo;
    /**
     * when the record was made, in ms
     */
    private long createdAt;
    /**
     * Free text with no structure imposed here.
     */
    private String extra;
    private String imageUrl;
    /**
     * ownerName, receiver and sender are independent strings; none is checked against another.
     */
    private String ownerName;
    private String receiver;
    private String sender;
    /**
     * An int code whose values are not defined in this class; it is 0 until set.
     */
    private int state;

    /**
     * The record's id on the server (a fund code while the purchase is not confirmed).
     */
    public String recordId;

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getFundCode() {
        return fundCode;
    }

    public void setFundCode(String fundCode) {
        this.fundCode = fundCode;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
