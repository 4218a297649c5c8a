/*
 * Holds a UPI payout bank verification reply's status code and message as strings.
 */
package com.evleria.humaypay;

public class UPIPayoutVerifyBankResponse {
    private String statuscode;
    private String message;

    public String getStatuscode() {
        return statuscode;
    }

    public String getMessage() {
        return message;
    }
}
