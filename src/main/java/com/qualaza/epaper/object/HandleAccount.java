/*
 * Carries the five text fields gathered while binding a bank card, from the account type to the
 * holder's identity number. It is a Serializable bean so it can be written out with Java
 * serialization, and no field is validated or formatted here.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;

/**
 * 绑卡信息 (what the user entered while binding a bank card).
 */
public class HandleAccount implements Serializable {

    private static final long serialVersionUID = 2785285374606783372L;

    private String accountType;
    private String bankCode;
    private String branchName;
    private String holderName;
    /**
     * Stored verbatim; it holds personal identity data and is written out with the rest of the
     * object whenever the object is serialized.
     */
    private String idNumber;

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getHolderName() {
        return holderName;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }
}
