package com.evleria.humaypay;

import java.util.List;

/**
 * The biller list of api/billpay/getprovider.
 */
public class LandlineResponse {
    private List<Landline> data;

    public List<Landline> getData() {
        return data;
    }
}
