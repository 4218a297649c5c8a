/*
 * Holds one statement row as plain strings, with a getter and a setter for each field. Amounts,
 * charges and both balances are strings too, so any sum or comparison needs parsing first. Field
 * names keep snake-case forms such as trans_type and created_at, and the getter and setter names
 * follow them.
 */
package com.evleria.humaypay;

/**
 * One ledger row of api/service/statement; trans_type is "credit" or "debit".
 */
public class StatementItem {

    /**
     * txnid and refno are separate identifiers, and both are kept exactly as given.
     */
    private String txnid;
    private String mobile;
    private String amount;
    private String number;
    /**
     * charge is stored apart from amount; nothing here adds or subtracts them.
     */
    private String charge;
    private String via;
    /**
     * option2 and option3 are opaque text that this class stores and returns without reading.
     */
    private String option2;
    private String option3;
    private String status;
    private String trans_type;
    private String product;
    private String created_at;
    private String refno;
    /**
     * Both balance fields are stored as given; nothing here relates them to amount or charge.
     */
    private String opening_bal;
    private String closing_bal;

    public String getTxnid() {
        return txnid;
    }

    /**
     * The setters let a row be built or edited in code, as well as read from a reply.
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

    public String getVia() {
        return via;
    }

    public void setVia(String via) {
        this.via = via;
    }

    public String getOption2() {
        return option2;
    }

    public void setOption2(String option2) {
        this.option2 = option2;
    }

    public String getOption3() {
        return option3;
    }

    public void setOption3(String option3) {
        this.option3 = option3;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTrans_type() {
        return trans_type;
    }

    public void setTrans_type(String trans_type) {
        this.trans_type = trans_type;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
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

    public String getOpening_bal() {
        return opening_bal;
    }

    public void setOpening_bal(String opening_bal) {
        this.opening_bal = opening_bal;
    }

    public String getClosing_bal() {
        return closing_bal;
    }

    public void setClosing_bal(String closing_bal) {
        this.closing_bal = closing_bal;
    }
}
