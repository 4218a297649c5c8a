package com.evleria.humaypay;

/**
 * A company fund bank that a fund request is paid into.
 */
public class FundRequest {
    private String id;
    private String name;
    private String account;
    private String ifsc;
    private String branch;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAccount() {
        return account;
    }

    public String getIfsc() {
        return ifsc;
    }

    public String getBranch() {
        return branch;
    }
}
