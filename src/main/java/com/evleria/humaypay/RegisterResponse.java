package com.evleria.humaypay;

/**
 * Reply of api/register: status "TXN" when the user was created.
 */
public class RegisterResponse {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
