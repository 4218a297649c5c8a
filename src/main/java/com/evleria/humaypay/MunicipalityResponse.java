package com.evleria.humaypay;

import java.util.List;

/**
 * The biller list of api/billpay/getprovider.
 */
public class MunicipalityResponse {
    private List<Municipal> data;

    public List<Municipal> getData() {
        return data;
    }
}
