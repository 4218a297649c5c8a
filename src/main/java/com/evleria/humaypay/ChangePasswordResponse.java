package com.evleria.humaypay;

/**
 * Reply of api/android/forget with type "otp": status "TXN" when the password was reset.
 */
public class ChangePasswordResponse {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
