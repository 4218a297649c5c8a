package com.evleria.humaypay;

import com.google.gson.annotations.SerializedName;

/**
 * JSON body of a DTH recharge (api/recharge/payment). The argument order differs from
 * RechargeRequest; the JSON keys are the same.
 */
public class DTHRechargeRequest {
    private String mobile;
    @SerializedName("user_id")
    private String userId;
    private String operator;
    private String amount;

    public DTHRechargeRequest(String mobile, String userId, String operator, String amount) {
        this.mobile = mobile;
        this.userId = userId;
        this.operator = operator;
        this.amount = amount;
    }
}
