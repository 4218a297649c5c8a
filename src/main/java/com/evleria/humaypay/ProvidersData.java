/*
 * Carries the list of Provider entries that ProvidersResponse exposes through its data field.
 */
package com.evleria.humaypay;

import java.util.List;

class ProvidersData {
    private List<Provider> providers;

    public List<Provider> getProviders() {
        return providers;
    }
}
