package com.evleria.humaypay;

import java.util.List;

/**
 * The biller list of api/billpay/getprovider.
 */
public class ElectricResponse {
    private List<Electric> data;

    public List<Electric> getData() {
        return data;
    }
}
