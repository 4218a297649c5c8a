package com.evleria.humaypay;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of api/getbalance/{userid}: the main wallet balance, the user's role and, to a TPIN check,
 * whether the server took the TPIN.
 */
public class UserWalletResponse {
    private String balance;
    private String role;
    @SerializedName("tpin_verified")
    private boolean tpinVerified;

    public String getBalance() {
        return balance;
    }

    public String getRole() {
        return role;
    }

    public boolean isTpinVerified() {
        return tpinVerified;
    }
}
