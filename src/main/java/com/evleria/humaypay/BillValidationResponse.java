package com.evleria.humaypay;

import java.util.List;

/**
 * Answer of api/billpay/validate: the bills found for the consumer number, empty when there is none.
 */
public class BillValidationResponse {
    private List<BillData> data;

    public List<BillData> getData() {
        return data;
    }
}
