package com.evleria.humaypay;

/**
 * A DTH provider as listed by api/recharge/dth.
 */
public class Provider {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
