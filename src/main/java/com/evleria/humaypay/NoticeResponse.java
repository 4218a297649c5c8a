package com.evleria.humaypay;

/**
 * Holds a numeric status and a message, read through getters.
 */
public class NoticeResponse {
    private int status;
    private String message;


    public int getStatus() {
        return status;
    }


    public String getMessage() {
        return message;
    }

}
