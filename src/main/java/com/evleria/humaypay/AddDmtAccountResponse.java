/*
 * Holds the reply to the add-beneficiary request: a top-level status code, status and message,
 * plus a data object. That object holds a success flag, a numeric response code and the bank
 * record of the created beneficiary. Every class here has getters and no setters. AddDmtAccount
 * reads only getMessage.
 */
package com.evleria.humaypay;

public class AddDmtAccountResponse {

    private String statuscode;
    private String status;
    private String message;
    private VerifyData data;

    // Getters
    public String getStatuscode() {
        return statuscode;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public VerifyData getData() {
        return data;
    }

    /**
     * Sits under the top-level data field and wraps the bank record in its own data field, so the
     * beneficiary is reached through getData().getData().
     */
    public static class VerifyData {
        private boolean status;
        private int response_code;
        private BankData data;

        // Getters
        public boolean isStatus() {
            return status;
        }

        public int getResponse_code() {
            return response_code;
        }

        public BankData getData() {
            return data;
        }

        /**
         * Describes the beneficiary account; bene_id and status are numbers, while the bank id and
         * the verified flag are strings.
         */
        public static class BankData {
            private int bene_id;
            private String bankid;
            private String bankname;
            private String name;
            private String accno;
            private String ifsc;
            private String verified;
            private String banktype;
            private int status;
            private boolean bank3;

            // Getters
            public int getBene_id() {
                return bene_id;
            }

            public String getBankid() {
                return bankid;
            }

            public String getBankname() {
                return bankname;
            }

            public String getName() {
                return name;
            }

            public String getAccno() {
                return accno;
            }

            public String getIfsc() {
                return ifsc;
            }

            public String getVerified() {
                return verified;
            }

            public String getBanktype() {
                return banktype;
            }

            public int getStatus() {
                return status;
            }

            public boolean isBank3() {
                return bank3;
            }
        }
    }
}
