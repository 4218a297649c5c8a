/*
 * Holds only the message of a UPI payout add reply.
 */
package com.evleria.humaypay;

public class UPIPayoutAddResponse {
    private String message;

    public String getMessage() {
        return message;
    }
}
