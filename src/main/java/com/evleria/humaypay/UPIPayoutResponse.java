/*
 * Pairs an integer status with a list of UPI payout account records, both exposed only through
 * getters.
 */
package com.evleria.humaypay;

import java.util.List;

public class UPIPayoutResponse {
    private int status;
    private List<UPIPayoutData> data;

    public int getStatus() {
        return status;
    }

    public List<UPIPayoutData> getData() {
        return data;
    }
}
