/*
 * Holds one UPI payout account record; isVerified is the only field with a setter, and every other
 * field is read through a getter.
 */
package com.evleria.humaypay;

public class UPIPayoutData {
    private int id;
    private String name;
    private String vpa;
    private String mobile;
    private String beneid;
    private int userId;
    private String status;
    private String passbook;
    /**
     * The adapter treats 1 as verified; any other value, including the default 0, shows the verify
     * button.
     */
    private int isVerified;
    private String createdAt;
    private String updatedAt;

    public void setIsVerified(int isVerified) {
         this.isVerified = isVerified;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getVpa() {
        return vpa;
    }

    public String getMobile() {
        return mobile;
    }

    public String getBeneid() {
        return beneid;
    }

    public int getUserId() {
        return userId;
    }

    public String getStatus() {
        return status;
    }

    public String getPassbook() {
        return passbook;
    }

    public int getIsVerified() {
        return isVerified;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }
}
