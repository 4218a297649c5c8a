package com.evleria.humaypay;

import java.util.List;

/**
 * Mobile operators from api/recharge/mobile: {"data": {"providers": [{"id", "name"}]}}.
 */
public class ApiResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<Provider> providers;

        public List<Provider> getProviders() {
            return providers;
        }

        public static class Provider {
            private int id;
            private String name;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            /**
             * The operator spinner's selected item text is shown on the receipt.
             */
            @Override
            public String toString() {
                return name;
            }
        }
    }
}
