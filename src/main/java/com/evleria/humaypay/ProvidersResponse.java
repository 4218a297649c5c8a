/*
 * Pairs an integer status code with a ProvidersData payload, read through getters only.
 */
package com.evleria.humaypay;

public class ProvidersResponse {
    private int status;

    private ProvidersData data;

    public int getStatus() {
        return status;
    }

    public ProvidersData getData() {
        return data;
    }
}
