package com.evleria.humaypay;

import java.util.List;

/**
 * The biller list of api/billpay/getprovider.
 */
public class BroadbandResponse {
    private List<Broad> data;

    public List<Broad> getData() {
        return data;
    }
}
