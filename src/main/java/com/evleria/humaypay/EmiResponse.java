package com.evleria.humaypay;

import java.util.List;

/**
 * The biller list of api/billpay/getprovider.
 */
public class EmiResponse {
    private List<Emi> data;

    public List<Emi> getData() {
        return data;
    }
}
