/*
 * Read-only holder of a string status code and message, exposed through getters.
 */
package com.evleria.humaypay;

public class DeleteResponse {
    private String statuscode;
    private String message;

    // Getters
    public String getStatuscode() {
        return statuscode;
    }

    public String getMessage() {
        return message;
    }
}
