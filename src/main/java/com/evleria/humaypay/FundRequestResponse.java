/*
 * Holds a fund request list response: a text status and a list of FundRequest entries.
 */
package com.evleria.humaypay;

import java.util.List;

public class FundRequestResponse {

    private String status;
    private List<FundRequest> data;

    /**
     * Converts the text status; null or non-numeric text yields -1.
     */
    public int getStatus() {
        try {
            return Integer.parseInt(status);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<FundRequest> getData() {
        return data;
    }

    public void setData(List<FundRequest> data) {
        this.data = data;
    }
}
