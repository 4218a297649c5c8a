package com.evleria.humaypay;

/**
 * Reply to a DMT beneficiary delete: status ("success" when deleted) and message.
 */
public class DeleteDMTBenResponse {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
