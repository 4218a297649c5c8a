package com.evleria.humaypay;

/**
 * Reply of api/android/forget with type "request": status "otpsent" when the OTP went out.
 */
public class PasswordOTPSentResponse {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
