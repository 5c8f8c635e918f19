// Stand-in for the store's billing client: there is no store here, it answers at once and nothing is ever paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import billing.BillingStateCallback;
import billing.ConsumeCallback;
import billing.ConsumeRequest;
import billing.PurchaseUpdateListener;
import billing.PurchasesCallback;
import billing.SkuDetailsCallback;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    private static final String TAG = "BillingClient";
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;

    private final PurchaseUpdateListener listener;
    private boolean ready = false;

    private BillingClient(PurchaseUpdateListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchaseUpdateListener listener;

        public Builder setListener(PurchaseUpdateListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder lqxg() {
            return this;
        }

        public BillingClient jkbg() {
            return new BillingClient(listener);
        }
    }

    public boolean lqxg() {
        return ready;
    }

    /**
     * The real client binds to the Play Store and reports setup later; this one marks itself ready
     * and reports OK at once.
     */
    public void startConnection(BillingStateCallback callback) {
        ready = true;
        callback.onBillingSetupFinished(new BillingResult(OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsCallback callback) {
        List<SkuDetails> skuDetailsList = new ArrayList<>();
        for (String sku : params.skuList) {
            skuDetailsList.add(new SkuDetails(sku));
        }
        Log.i(TAG, "products " + params.type + ": " + params.skuList);
        callback.onSkuDetailsResponse(new BillingResult(OK), skuDetailsList);
    }

    // The store takes no payment, so it holds no purchases.
    public void queryPurchasesAsync(String type, PurchasesCallback callback) {
        callback.onQueryPurchasesResponse(new BillingResult(OK), new ArrayList<Purchase>());
    }

    /**
     * The real flow shows the store's purchase screen; this one reports code 1 with no purchases
     * to the listener at once.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i(TAG, "purchase of " + params.skuDetails.jkbg() + ": not paid");
        BillingResult result = new BillingResult(USER_CANCELED);
        listener.onPurchasesUpdated(result, null);
        return result;
    }

    public void consumeAsync(ConsumeRequest request, ConsumeCallback callback) {
        Log.i(TAG, "consumed " + request.getPurchaseToken());
        callback.onConsumeResponse(new BillingResult(OK), request.getPurchaseToken());
    }
}
