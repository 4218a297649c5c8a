package com.evleria.humaypay;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of api/getbalance/{userid}: the main wallet balance, the user's role and TPIN.
 */
public class UserWalletResponse {
    private String balance;
    private String role;
    @SerializedName("tpin")
    private String tpin;

    public String getBalance() {
        return balance;
    }

    public String getRole() {
        return role;
    }

    public String getTPIN() {
        return tpin;
    }
}
