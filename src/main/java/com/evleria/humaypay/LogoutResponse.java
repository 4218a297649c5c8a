/*
 * Carries the status and message strings of that reply; both can only be read through getters.
 */
package com.evleria.humaypay;

/**
 * Reply of api/logout.
 */
public class LogoutResponse {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
