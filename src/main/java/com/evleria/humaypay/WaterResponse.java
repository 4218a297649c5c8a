package com.evleria.humaypay;

import java.util.List;

/**
 * The biller list of api/billpay/getprovider.
 */
public class WaterResponse {
    private List<Water> data;

    public List<Water> getData() {
        return data;
    }
}
