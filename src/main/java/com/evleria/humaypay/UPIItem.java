/*
 * Holds one UPI collection row as plain strings, with a getter and a setter for each field. Amount
 * and charge are text, so they must be parsed before any arithmetic or sorting by value. Field
 * names such as created_at keep their snake-case form, and the accessors follow them.
 */
package com.evleria.humaypay;

/**
 * One UPI collection row of api/service/statement (type "payment gateway").
 */
public class UPIItem {

    /**
     * txnid, refno and payid are three separate identifiers, and each is stored as given.
     */
    private String txnid;
    private String mobile;
    private String amount;
    private String number;
    /**
     * charge is kept apart from amount; nothing here combines them.
     */
    private String charge;
    /**
     * option1 and option2 are opaque text that this class stores and returns without reading.
     */
    private String option1;
    private String option2;
    private String via;
    private String product;
    private String status;
    private String created_at;
    private String refno;
    private String payid;

    public String getTxnid() {
        return txnid;
    }

    /**
     * The setters allow a row to be built or changed in code, as well as read from a reply.
     */
    public void setTxnid(String txnid) {
        this.txnid = txnid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCharge() {
        return charge;
    }

    public void setCharge(String charge) {
        this.charge = charge;
    }

    public String getOption1() {
        return option1;
    }

    public void setOption1(String option1) {
        this.option1 = option1;
    }

    public String getOption2() {
        return option2;
    }

    public void setOption2(String option2) {
        this.option2 = option2;
    }

    public String getVia() {
        return via;
    }

    public void setVia(String via) {
        this.via = via;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getRefno() {
        return refno;
    }

    public void setRefno(String refno) {
        this.refno = refno;
    }

    public String getPayid() {
        return payid;
    }

    public void setPayid(String payid) {
        this.payid = payid;
    }
}
