/*
 * Read-only holder for a list of commission entries, each wrapping a provider that exposes only
 * its name; with no setters, the values come in through field-level deserialization.
 */
package com.evleria.humaypay;

import java.util.List;

public class CommissionResponse {

    public static class Commission {
        private Provider provider;

        public Provider getProvider() {
            return provider;
        }
    }

    public static class Provider {
        private String name;

        public String getName() {
            return name;
        }
    }

    private List<Commission> data;

    public List<Commission> getData() {
        return data;
    }
}
