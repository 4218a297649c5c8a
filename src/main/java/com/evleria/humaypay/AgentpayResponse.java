package com.evleria.humaypay;

/**
 * Body of api/fundtransaction: its status is TXN when the amount moved.
 */
public class AgentpayResponse {
    private String status;

    public String getStatus() {
        return status;
    }
}
