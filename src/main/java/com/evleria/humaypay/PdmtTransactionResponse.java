/*
 * Holds a transaction reply's status code, status and message; the class only exposes them through
 * getters and never assigns them itself.
 */
package com.evleria.humaypay;

public class PdmtTransactionResponse {
    private String statuscode;
    private String status;
    private String message;

    // Getters
    public String getStatuscode() {
        return statuscode;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
