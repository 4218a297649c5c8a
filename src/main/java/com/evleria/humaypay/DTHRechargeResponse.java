/*
 * Gson model of the DTH recharge reply: a status code and a message.
 */
package com.evleria.humaypay;

import com.google.gson.annotations.SerializedName;

public class DTHRechargeResponse {
    /**
     * Maps the JSON key statuscode onto the camel-case field name.
     */
    @SerializedName("statuscode")
    private String statusCode;
    private String message;

    public String getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
