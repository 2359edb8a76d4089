/*
 * A serializable bean that carries one redemption: its order, fund, payee and bank details, and
 * its share limits, read and written only through plain getters and setters.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;

/**
 * 赎回 (the state of a redemption and its details).
 */
public class RedeemFund implements Serializable {

    /**
     * Changing this value makes RedeemFund objects serialized before the change fail to
     * deserialize.
     */
    private static final long serialVersionUID = 3927241640014354478L;

    /**
     * 1 when the redemption can go on to the second step
     */
    private int status;
    /**
     * Every string defaults to null until its setter runs, and nothing in this class checks or
     * formats them.
     */
    private String fundCode;
    private String orderNo;
    private String fundName;
    private String payeeName;
    private String payeeAccount;
    private String bankAccount;
    private String remark;
    /**
     * Share figures are floats, so they keep about seven significant digits and stay 0 until set.
     * A redemption read before its setters run therefore reports zero available shares and a zero
     * minimum.
     */
    private float availableShare;
    private float minRedeemShare;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFundCode() {
        return fundCode;
    }

    public void setFundCode(String fundCode) {
        this.fundCode = fundCode;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getFundName() {
        return fundName;
    }

    public void setFundName(String fundName) {
        this.fundName = fundName;
    }

    public String getPayeeName() {
        return payeeName;
    }

    public void setPayeeName(String payeeName) {
        this.payeeName = payeeName;
    }

    public String getPayeeAccount() {
        return payeeAccount;
    }

    public void setPayeeAccount(String payeeAccount) {
        this.payeeAccount = payeeAccount;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public float getAvailableShare() {
        return availableShare;
    }

    public void setAvailableShare(float availableShare) {
        this.availableShare = availableShare;
    }

    public float getMinRedeemShare() {
        return minRedeemShare;
    }

    public void setMinRedeemShare(float minRedeemShare) {
        this.minRedeemShare = minRedeemShare;
    }
}
