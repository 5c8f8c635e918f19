// Stand-in for the store billing library's purchase: its token.
package com.android.billingclient.api;

public class Purchase {

    private final String purchaseToken;

    /**
     * Takes the token directly; the library parses purchase JSON.
     */
    public Purchase(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String lqxg() {
        return purchaseToken;
    }
}
