package com.evleria.humaypay;

import java.util.List;

/**
 * Reply of api/service/statement read as a list of DMTItem rows.
 */
public class DMTResponse {
    private List<DMTItem> data;

    public List<DMTItem> getData() {
        return data;
    }
}
