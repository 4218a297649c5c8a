/*
 * Holds one account record: an id, name, bank, account number, IFSC code, mobile number and a
 * verification flag. Fields are set only by the constructor and read through getters. Bank-list
 * entries reuse the same type, with getName carrying the bank name and getIfsc a default IFSC.
 */
package com.evleria.humaypay;

public class Account {

    private int id;
    private String name;
    private String bank;
    private String account;
    private String ifsc;
    private String mobile;

    /**
     * 1 marks a verified account; the list adapter shows the verify button for any other value.
     */
    private int isverified;

    public Account(int id, String name, String bank, String account, String ifsc, String mobile, int isverified) {
        this.id = id;
        this.name = name;
        this.bank = bank;
        this.account = account;
        this.ifsc = ifsc;
        this.mobile = mobile;
        this.isverified = isverified;
    }


    public int getIsverified() {
        return isverified;
    }

    // Getters
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBank() {
        return bank;
    }

    public String getAccount() {
        return account;
    }

    public String getIfsc() {
        return ifsc;
    }

    public String getMobile() {
        return mobile;
    }
}
