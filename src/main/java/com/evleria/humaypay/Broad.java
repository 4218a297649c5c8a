package com.evleria.humaypay;

/**
 * A broadband biller from api/billpay/getprovider. toString gives the name, which the search filter of
 * the operator dialog matches.
 */
public class Broad {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
