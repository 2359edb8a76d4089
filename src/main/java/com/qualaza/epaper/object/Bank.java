/*
 * A serializable holder of a bank's account number, name and icon url, kept in public fields with
 * no accessors.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;

/**
 * 银行 (a bank the fund account can be opened with).
 */
public class Bank implements Serializable {

    private static final long serialVersionUID = -4521640657420570207L;



    /**
     * Cache key of the bank list (bank code to bank name).
     */
    public static final String bankKey = "bank_list";

    public String accountNo;
    public String bankName;
    public String iconUrl;
}
