// Stand-in for the store billing library's consume callback.
package billing;

import com.android.billingclient.api.BillingResult;

public interface ConsumeCallback {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
