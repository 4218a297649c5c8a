package com.evleria.humaypay;

import java.util.List;

/**
 * Reply of api/service/statement read as a list of UPIItem rows.
 */
public class UPIResponse {
    private List<UPIItem> data;

    public List<UPIItem> getData() {
        return data;
    }
}
