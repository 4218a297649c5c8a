/*
 * Read-only holder for a status code, message and URL; no code here assigns the fields.
 */
package com.evleria.humaypay;

public class TransactionCmsResponse {
    private String statuscode;
    private String message;

    private String url;



    public String getStatuscode() {
        return statuscode;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }


}
