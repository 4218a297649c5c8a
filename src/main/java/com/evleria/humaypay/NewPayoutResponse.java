/*
 * Holds a status code, a message and a list of beneficiaries, read through getters only.
 */
package com.evleria.humaypay;

import java.util.List;

public class NewPayoutResponse {
    private String statuscode;
    private String message;
    private List<Beneficiary> data;

    public String getStatuscode() {
        return statuscode;
    }

    public String getMessage() {
        return message;
    }

    public List<Beneficiary> getData() {
        return data;
    }
}
