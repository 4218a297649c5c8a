package com.evleria.humaypay;

/**
 * One fetched bill. All values are strings because they go straight into EditTexts.
 */
public class BillData {
    private String userName;
    private String billAmount;
    private String dueDate;

    public String getUserName() {
        return userName;
    }

    public String getBillAmount() {
        return billAmount;
    }

    public String getDueDate() {
        return dueDate;
    }
}
