package com.evleria.humaypay;

/**
 * Holds the status code and message that verifyBeneficiary checks and shows.
 */
public class NewVerifyResponse {
    private String statuscode;
    private String message;

    public String getStatuscode() {
        return statuscode;
    }

    public String getMessage() {
        return message;
    }
}
