/*
 * Wraps the list of FundRequest objects that Gson reads from a response's "data" field.
 */
package com.evleria.humaypay;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ApiResponseRequest {
    @SerializedName("data")
    private List<FundRequest> data;

    // Getter
    public List<FundRequest> getData() {
        return data;
    }

    // Setter
    public void setData(List<FundRequest> data) {
        this.data = data;
    }
}
