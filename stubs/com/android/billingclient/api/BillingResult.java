// Stand-in for the store billing library's result: its response code.
package com.android.billingclient.api;

public class BillingResult {

    /**
     * No debug message, unlike the library's result.
     */
    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int jkbg() {
        return responseCode;
    }
}
