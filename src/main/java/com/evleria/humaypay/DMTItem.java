/*
 * Mutable holder for one statement row. Gson fills it by matching field names to JSON keys, so
 * created_at keeps its underscore to match its key. Every value, including amount and charge, is
 * held as a String. Callers must parse values before doing arithmetic and must handle null for any
 * key the reply leaves out.
 */
package com.evleria.humaypay;

/**
 * One transaction row of api/service/statement, as the report screens read it.
 */
public class DMTItem {

    private String txnid;
    private String mobile;
    /**
     * Amount and charge stay as the text received, for example "100.00", and are never turned into
     * numbers here.
     */
    private String amount;
    private String number;
    private String charge;
    /**
     * option2 and option3 pass through under the backend's own key names, and this class gives
     * them no meaning.
     */
    private String option2;
    private String option3;
    private String status;
    private String created_at;
    private String via;
    private String product;
    private String refno;
    private String through;

    public String getTxnid() {
        return txnid;
    }

    /**
     * The setters let code build or change a row by hand; Gson itself writes the private fields
     * directly by reflection.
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

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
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

    public String getRefno() {
        return refno;
    }

    public void setRefno(String refno) {
        this.refno = refno;
    }

    public String getThrough() {
        return through;
    }

    public void setThrough(String through) {
        this.through = through;
    }
}
