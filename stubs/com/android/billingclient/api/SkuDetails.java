// Stand-in for the store billing library's product details: its product id.
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;

    /**
     * Takes the id directly; the library parses JSON.
     */
    public SkuDetails(String sku) {
        this.sku = sku;
    }

    public String jkbg() {
        return sku;
    }
}
