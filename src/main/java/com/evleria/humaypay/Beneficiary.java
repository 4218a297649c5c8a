/*
 * Holds one beneficiary record; its fields use the response key spellings such as user_id,
 * accountno and is_verified, with camelCase getters over them. Only is_verified has a setter, so
 * it is the one value code can change after parsing.
 */
package com.evleria.humaypay;

class Beneficiary {
    private int id;
    private String user_id;
    private String mobile;
    private String accountno; // Field name in JSON response
    private String ifsccode;  // Field name in JSON response
    private String bankname;  // Field name in JSON response
    private String name;

    /**
     * Kept as text rather than a boolean, so callers compare its string value instead of testing
     * true or false.
     */
    private String is_verified;


    public String getIsVerified() {
        return is_verified;
    }

    public void setIsVerified(String is_verified) {
        this.is_verified = is_verified;
    }

    // Getters
    public int getId() {
        return id;
    }

    public String getUserId() {
        return user_id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAccountNo() {
        return accountno;
    }

    public String getIfscCode() {
        return ifsccode;
    }

    public String getBankName() {
        return bankname;
    }

    public String getName() {
        return name;
    }
}
