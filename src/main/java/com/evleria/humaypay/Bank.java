/*
 * Immutable holder for six text values of one bank, set once in the constructor and read back
 * through getters that return exactly what was passed, null included. BankListResponse declares
 * its own nested Bank, so the two are separate types.
 */
package com.evleria.humaypay;

public class Bank {
    private String id;
    private String bankid;
    private String name;
    private String ifsc;
    private String pennydrop;
    private String mode;

    public Bank(String id, String bankid, String name, String ifsc, String pennydrop, String mode) {
        this.id = id;
        this.bankid = bankid;
        this.name = name;
        this.ifsc = ifsc;
        this.pennydrop = pennydrop;
        this.mode = mode;
    }

    public String getId() { return id; }

    public String getBankid() {
        return bankid;
    }
    public String getName() { return name; }
    public String getIfsc() { return ifsc; }
    public String getPennydrop() { return pennydrop; }
    public String getMode() {
        return mode;
    }
}
