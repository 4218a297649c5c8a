package com.evleria.humaypay;

import java.util.List;

/**
 * Reply of api/service/statement read as a list of StatementItem rows.
 */
public class StatementResponse {
    private List<StatementItem> data;

    public List<StatementItem> getData() {
        return data;
    }
}
