/*
 * Holds only a transaction reply's status code, as a string.
 */
package com.evleria.humaypay;

public class TransactionResponse {
    private String statuscode;

    public String getStatuscode() {
        return statuscode;
    }
}
