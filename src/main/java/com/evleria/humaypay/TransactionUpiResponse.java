/*
 * Holds a UPI transaction reply's status code, transaction id and message, all as strings.
 */
package com.evleria.humaypay;

public class TransactionUpiResponse {
    private String statuscode;
    private String txnid;
    private String message;

    public String getStatuscode() {
        return statuscode;
    }

    public String getTxnid() {
        return txnid;
    }

    public String getMessage() {
        return message;
    }
}
