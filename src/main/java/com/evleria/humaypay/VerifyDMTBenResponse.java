package com.evleria.humaypay;

/**
 * Reply to a DMT beneficiary account verification: status ("TXN" when verified) and message.
 */
public class VerifyDMTBenResponse {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
