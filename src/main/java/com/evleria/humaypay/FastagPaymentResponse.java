package com.evleria.humaypay;

/**
 * Reply to api/fastag/pay/bill. "TXN" in statuscode means paid; status is the readable message.
 */
public class FastagPaymentResponse {
    private String statuscode;
    private String status;

    public String getStatuscode() {
        return statuscode;
    }

    public String getStatus() {
        return status;
    }
}
