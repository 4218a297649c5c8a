/*
 * Holds a downline user's id, name, mobile, shop, two wallet balances and a nested role object
 * whose name gives the role label.
 */
package com.evleria.humaypay;

/**
 * A downline user as listed by api/fund/tr/{user_id}.
 */
public class User {
    private int id;
    private String name;
    private String mobile;
    private String shopname;
    /**
     * The balances are primitive doubles that default to 0.0 when never set, so a missing value
     * reads as zero.
     */
    private double mainwallet;
    private double aepsbalance;
    /**
     * Role is an object, not a string, and can be null, so check it before calling getName.
     */
    private Role role;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getShopname() {
        return shopname;
    }

    public double getMainwallet() {
        return mainwallet;
    }

    public double getAepsbalance() {
        return aepsbalance;
    }

    public Role getRole() {
        return role;
    }

    public static class Role {
        private String name;

        public String getName() {
            return name;
        }
    }
}
