/*
 * Holds the display data of one bound card as strings: bank name, last four digits, a masked
 * label, the payer's name and bind time. No field here holds the full card number.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;

/**
 * 支付方式 (a bound bank card of the user).
 */
public class PaymentInfo implements Serializable {

    private static final long serialVersionUID = 95715286635717595L;

    private String bankName;
    /**
     * Kept as a string, so leading zeros such as 0042 survive.
     */
    private String cardLastFour;
    private String bindTime;
    private String maskedLabel;
    private String payerName;
    /**
     * the bank's icon url
     */
    private String payType;

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCardLastFour() {
        return cardLastFour;
    }

    public void setCardLastFour(String cardLastFour) {
        this.cardLastFour = cardLastFour;
    }

    public String getBindTime() {
        return bindTime;
    }

    public void setBindTime(String bindTime) {
        this.bindTime = bindTime;
    }

    public String getMaskedLabel() {
        return maskedLabel;
    }

    public void setMaskedLabel(String maskedLabel) {
        this.maskedLabel = maskedLabel;
    }

    public String getPayerName() {
        return payerName;
    }

    public void setPayerName(String payerName) {
        this.payerName = payerName;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }
}
