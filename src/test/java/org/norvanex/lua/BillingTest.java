/*
 * Checks the billing calls of LuaApi against a store that never takes payment, reading Lua's
 * answers from the LuaBridge log.
 */
package org.norvanex.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import platform.LuaApi;

public class BillingTest extends AppTest {

    private AppActivity activity;

    @Before
    public void connect() {
        activity = start();
        // The billing client is static: each test connects anew.
        ReflectionHelpers.setStaticField(AppActivity.class, "billingClient", null);
        LuaApi.initBilling("key", 7);
    }

    @Test
    public void initBillingConnectsOnceAndReleasesLaterCallbacks() {
        // A second initBilling does not reconnect: callback 8 is released without an answer, while
        // callback 7 got true.
        LuaApi.initBilling("key", 8);

        assertTrue(lua().contains("function 7: true"));
        assertTrue(lua().contains("release 8"));
        assertFalse(lua().contains("function 8: true"));
    }

    @Test
    public void queryInAppProductsAnswersTrue() {
        LuaApi.queryInAppProducts("gas", 9);

        assertTrue(lua().contains("function 9: true"));
    }

    @Test
    public void startPurchaseBuysAndTheStoreAnswersNotPaid() {
        // The store reports code 1 for the flow, and that code is what reaches callback 11.
        LuaApi.startPurchase("gas", 11);

        assertTrue(log("BillingClient").contains("purchase of gas: not paid"));
        assertTrue(lua().contains("function 11: 1"));
    }

    @Test
    public void purchaseUpdatesAnswerLuaByResponseCode() {
        // Sets the callback that purchase updates answer. Code 0 with a purchase sends its token
        // to Lua and consumes it, while code 0 with no purchases answers 2.
        AppActivity.purchaseCallbackId = 12;
        activity.onPurchasesUpdated(new BillingResult(0), Collections.singletonList(new Purchase("token-12")));
        assertTrue(lua().contains("function 12: token-12"));
        assertTrue(log("BillingClient").contains("consumed token-12"));

        // Clearing the log makes get(0) the first answer to the next update.
        ShadowLog.reset();
        activity.onPurchasesUpdated(new BillingResult(0), Collections.<Purchase>emptyList());
        assertEquals("function 12: 2", lua().get(0));

        ShadowLog.reset();
        AppActivity.pendingProductId = "gas";
        // Code 7 with a pending product makes the activity launch that purchase again. The store
        // answers that purchase with 1, which reaches Lua; code 6 answers 2.
        activity.onPurchasesUpdated(new BillingResult(7), null);
        assertTrue(log("BillingClient").contains("purchase of gas: not paid"));
        assertEquals("function 12: 1", lua().get(0));

        ShadowLog.reset();
        activity.onPurchasesUpdated(new BillingResult(6), null);
        assertEquals("function 12: 2", lua().get(0));
    }
}
