/*
 * Built once with all four values; it has no getters, so the fields are only read when the object
 * is serialized to JSON.
 */
package com.evleria.humaypay;

import com.google.gson.annotations.SerializedName;

/**
 * JSON body of a mobile recharge (api/recharge/payment).
 */
public class RechargeRequest {
    private String amount;
    private String mobile;
    /**
     * Sent as user_id in JSON; the other fields keep their own names.
     */
    @SerializedName("user_id")
    private String userId;
    private String operator;

    public RechargeRequest(String amount, String mobile, String userId, String operator) {
        this.amount = amount;
        this.mobile = mobile;
        this.userId = userId;
        this.operator = operator;
    }
}
