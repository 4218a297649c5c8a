/*
 * Read-only holder for a statuscode, date, amount and a list of per-transaction Data entries. Each
 * entry carries amounts, status, reference and transaction ids and a message. No code here assigns
 * the fields.
 */
package com.evleria.humaypay;

import java.util.List;

public class TransactionDMTTwoResponse {

    private String statuscode;
    private String date;
    private List<Data> data;
    private String amount;
    /**
     * The getter is spelled getStatusCode while the field it returns is statuscode.
     */
    public String getStatusCode() {
        return statuscode;
    }

    public String getDate() {
        return date;
    }

    public String getAmount() {
        return amount;
    }


    public List<Data> getData() {
        return data;
    }

    /**
     * One entry in the data list. Like the outer class, it only exposes getters.
     */
    public static class Data {
        private String amount;
        private String billAmt;
        private String status;
        private String refno;
        private String txnid;
        private String message;

        public String getAmount() {
            return amount;
        }

        public String getBillAmt() {
            return billAmt;
        }

        public String getStatus() {
            return status;
        }

        public String getRefno() {
            return refno;
        }

        public String getTxnid() {
            return txnid;
        }

        public String getMessage() {
            return message;
        }
    }



}
