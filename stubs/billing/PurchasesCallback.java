// Stand-in for the store billing library's owned-purchases callback.
package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchasesCallback {

    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list);
}
