package com.evleria.humaypay;

import java.util.List;

/**
 * The biller list of api/billpay/getprovider.
 */
public class InsuranceResponse {
    private List<Insurance> data;

    public List<Insurance> getData() {
        return data;
    }
}
