package com.evleria.humaypay;

/**
 * Reply to api/cc/pay/bill. "TXN" in statuscode means paid; data.txid is the transaction id.
 */
public class CreditCardResponse {
    private String statuscode;
    private String message;
    private Data data;

    public String getStatuscode() {
        return statuscode;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private long txid;

        public long getTxid() {
            return txid;
        }
    }
}
