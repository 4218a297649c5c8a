package com.evleria.humaypay;

import java.util.List;

/**
 * The biller list of api/billpay/getprovider.
 */
public class GasResponse {
    private List<Gas> data;

    public List<Gas> getData() {
        return data;
    }
}
