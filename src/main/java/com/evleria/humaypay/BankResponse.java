/*
 * Gson shape for a reply whose data field is a list of Bank items.
 */
package com.evleria.humaypay;

import java.util.List;

public class BankResponse {
    private List<Bank> data;

    public List<Bank> getData() {
        return data;
    }
}
