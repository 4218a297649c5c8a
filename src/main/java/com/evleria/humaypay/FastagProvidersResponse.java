/*
 * Gson model for the FASTag issuer list, nested as data, then ops, with each issuer holding an id
 * and a name.
 */
package com.evleria.humaypay;

import java.util.List;

/**
 * FASTag issuers from api/fastag/pay/view: {"data": {"ops": [{"id", "name"}]}}.
 */
public class FastagProvidersResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<Provider> ops;

        public List<Provider> getOps() {
            return ops;
        }
    }

    /**
     * Provider sits beside Data rather than inside it and does not override toString, so code that
     * lists issuers must read getName.
     */
    public static class Provider {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
