/*
 * Holds a verify reply: a status code and a message as strings, a Data block with first and last
 * name, mobile, status and a numeric limit, and a list of beneficiary records. Every field is read
 * through getters, and setName on a beneficiary is the only setter.
 */
package com.evleria.humaypay;

import java.util.ArrayList;

public class VerifyResponse {
    private String statuscode;
    private Data data;
    private String message;
    private ArrayList<BeneficiaryData> benedata;

    public String getStatuscode() {
        return statuscode;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    /**
     * Returns the stored list itself, so changes a caller makes alter this response; the getter
     * name differs from the field benedata.
     */
    public ArrayList<BeneficiaryData> getBenData() {
        return benedata;
    }

    public static class Data {
        private String fname;
        private String lname;
        private String mobile;
        private String status;
        private double limit;

        public String getFname() {
            return fname;
        }

        public String getLname() {
            return lname;
        }

        public String getMobile() {
            return mobile;
        }

        public String getStatus() {
            return status;
        }

        /**
         * Returns the limit field; the getter's name does not match the field's.
         */
        public double getBank1Limit() {
            return limit;
        }
    }

    public static class BeneficiaryData {

        private String name;
        private String bankname;
        private String bankid;
        private String bene_id;
        private String accno;
        private String ifsc;
        private String verified;
        private String banktype;
        private boolean paytm;

        public String getBeneId() {
            return bene_id;
        }
        public String getBankId() {
            return bankid;
        }

        public String getBankName() {
            return bankname;
        }

        public String getName() {
            return name;
        }

        /**
         * The only mutator in this file, letting a caller replace a beneficiary's name after the
         * object is built.
         */
        public void setName(String name) {
            this.name = name;
        }

        public String getAccNo() {
            return accno;
        }

        public String getIfsc() {
            return ifsc;
        }

        public String getVerified() {
            return verified;
        }

        public String getBankType() {
            return banktype;
        }

        public boolean isPaytm() {
            return paytm;
        }
    }
}
