// Stand-in for the store billing library's purchase listener.
package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchaseUpdateListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list);
}
