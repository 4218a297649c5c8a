/*
 * Response model for the bank list: an int status plus a data object holding the list of banks.
 * There are no setters, so values come only from whatever builds the object, here the response
 * converter.
 */
package com.evleria.humaypay;

import java.util.List;

public class BankListResponse {
    private int status;
    private BankData data;

    public int getStatus() {
        return status;
    }

    public BankData getData() {
        return data;
    }

    public static class BankData {
        private List<Bank> banks;

        public List<Bank> getBanks() {
            return banks;
        }
    }

    /**
     * Differs from the top-level Bank: id is an int and there is no pennydrop or mode, so code
     * naming BankListResponse.Bank gets this shape.
     */
    public static class Bank {
        private int id;
        private String bankid;
        private String name;
        private String ifsc;

        public int getId() {
            return id;
        }

        public String getBankid() {
            return bankid;
        }

        public String getName() {
            return name;
        }

        public String getIfsc() {
            return ifsc;
        }
    }
}
