package com.evleria.humaypay;

/**
 * First step of a DMT transfer: the status code ("OTP" when an OTP was sent) and the state
 * reference that the second step sends back.
 */
public class TransactionDMTResponse {
    private String statuscode;
    private String stateresp;

    public String getStatusCode() {
        return statuscode;
    }

    public String getStateResp() {
        return stateresp;
    }
}
