// Stand-in for the store billing library's connection callback.
package billing;

import com.android.billingclient.api.BillingResult;

public interface BillingStateCallback {

    void onBillingServiceDisconnected();

    void onBillingSetupFinished(BillingResult billingResult);
}
