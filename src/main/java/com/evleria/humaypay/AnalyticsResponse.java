/*
 * Holds a count and an amount total for each of five service categories, one Data object apiece.
 */
package com.evleria.humaypay;

public class AnalyticsResponse {
    public static class Data {
        public int count;
        public int amount;
    }

    public Data recharge;
    public Data bill_payment;
    public Data money_transfer;
    public Data payout;
    public Data upi_collection;
}
