package com.evleria.humaypay;

/**
 * Answer of api/billpay/request/send; statuscode "TXN" means the payment went through.
 */
public class BillPayResponse {
    private String statuscode;
    private String message;

    public String getStatuscode() {
        return statuscode;
    }

    public String getMessage() {
        return message;
    }
}
